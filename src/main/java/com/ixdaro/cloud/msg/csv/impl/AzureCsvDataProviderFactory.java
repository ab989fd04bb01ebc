package com.ixdaro.cloud.msg.csv.impl;

import com.azure.storage.blob.specialized.BlobClientBase;
import com.ixdaro.cloud.azure.storage.fetch.impl.AzureBlobChannel;
import com.ixdaro.cloud.entity.ICloudEntityPath;
import com.ixdaro.cloud.fetch.impl.CloudFetchingConfig;
import com.ixdaro.cloud.msg.csv.ICloudCsvDataProviderFactory;
import com.ixdaro.msg.csv.impl.CloudCsvDataProvider;

/**
 * Creates data providers reading blobs of Azure Blob Storage through {@link AzureBlobChannel}s.
 */
public class AzureCsvDataProviderFactory implements ICloudCsvDataProviderFactory<BlobClientBase> {

	/** The fetching configuration of the channels. */
	protected final CloudFetchingConfig config;

	/**
	 * Constructor.
	 *
	 * @param config The fetching configuration of the channels.
	 */
	public AzureCsvDataProviderFactory(final CloudFetchingConfig config) {
		this.config = config;
	}

	@Override
	public CloudCsvDataProvider<BlobClientBase> create(final ICloudEntityPath<BlobClientBase> path) {
		return new CloudCsvDataProvider<>(AzureBlobChannel.class, path, this.config);
	}

}
