/*
 * Builds CSV topics that read data from Azure blobs, sharing one data-provider factory held by the
 * instance. createTopic reads a single blob entity and createDirectoryTopic reads a directory
 * whose entries are filtered by a regex.
 */
package io.vallarel.loading.azure.impl;

import com.ixdaro.cloud.fetch.impl.CloudFetchingConfig;
import com.ixdaro.cloud.msg.csv.impl.AzureCsvDataProviderFactory;
import com.ixdaro.cloud.source.csv.impl.CloudDirectoryCSVTopic;
import com.ixdaro.cloud.source.csv.impl.CloudEntityCSVTopic;
import com.azure.storage.blob.specialized.BlobClientBase;
import com.selsaren.msg.csv.ICSVParserConfiguration;

import io.vallarel.loading.cloud.ACloudPath;
import io.vallarel.loading.cloud.CloudCsvTopicFactory;

/** Azure implementation of {@link CloudCsvTopicFactory}. */
public class AzureCloudCsvTopicFactory implements CloudCsvTopicFactory<BlobClientBase> {

	/** Data Provider factory. */
	protected final AzureCsvDataProviderFactory azureCsvDataProviderFactory =
			new AzureCsvDataProviderFactory(new CloudFetchingConfig(10));

	/**
	 * The key "Azure" is the same value AzurePath.getPluginKey returns.
	 */
	@Override
	public String getKey() {
		return "Azure";
	}

	@Override
	public CloudEntityCSVTopic<BlobClientBase> createTopic(
			final String topic,
			final ICSVParserConfiguration parserConf,
			final int pollingDelayInMs,
			final ACloudPath<?, ?> cloudPath) {
		// The cloud path converts itself with toEntityPath, so whether the entity is read plainly
		// or decrypted is decided by the path, not here.
		return new CloudEntityCSVTopic<BlobClientBase>(
				topic,
				parserConf,
				this.azureCsvDataProviderFactory,
				cloudPath.toEntityPath(),
				pollingDelayInMs);
	}

	@Override
	public CloudDirectoryCSVTopic<BlobClientBase> createDirectoryTopic(
			final String topic,
			final ICSVParserConfiguration parserConf,
			final int pollingDelayInMs,
			final ACloudPath<?, ?> cloudPath,
			final String regex) {
		// Unlike createTopic, this uses the path's directory form, and the regex is handed to the
		// topic to select which entries it reads.
		return new CloudDirectoryCSVTopic<BlobClientBase>(
				topic,
				parserConf,
				this.azureCsvDataProviderFactory,
				cloudPath.toCloudDirectory(),
				regex,
				pollingDelayInMs);
	}
}
