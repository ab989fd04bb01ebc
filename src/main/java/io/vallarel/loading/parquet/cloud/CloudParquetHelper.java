package io.vallarel.loading.parquet.cloud;

import com.ixdaro.cloud.fetch.impl.CloudFetchingConfig;
import com.selsaren.util.impl.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetching configuration and executor shared by the loading of Parquet files from the cloud.
 */
public class CloudParquetHelper {

	/** Number of chunks fetched ahead of each reader. */
	public static final int FETCHED_AHEAD = 10;

	private static final CloudFetchingConfig CLOUD_CONFIG = new CloudFetchingConfig(FETCHED_AHEAD);

	private static final ExecutorService EXECUTOR_SERVICE =
			Executors.newCachedThreadPool(new NamedThreadFactory("parquet-cloud-fetcher"));

	private CloudParquetHelper() {}

	public static CloudFetchingConfig getCloudConfig() {
		return CLOUD_CONFIG;
	}

	public static ExecutorService getExecutorService() {
		return EXECUTOR_SERVICE;
	}

}
