/*
 * Registers one shared Azure plugin and connects it to Blob Storage: client lazily gets a
 * BlobServiceClient from the credentials chain, parsePath builds AzurePath objects that reach the
 * client through that same instance, and visitPath runs Parquet parsing over Azure blob channels.
 * clearClientInstance drops the cached state so the next client call builds a new client.
 */
package io.vallarel.loading.azure;

import com.ixdaro.cloud.azure.storage.fetch.impl.AzureBlobChannel;
import com.ixdaro.cloud.entity.ICloudEntityPath;
import com.ixdaro.cloud.fetch.impl.AConcurrentlyFetchingChannel;
import com.ixdaro.parquet.IStoreToParquetMapping;
import com.ixdaro.parquet.impl.ParquetParser;
import com.ixdaro.parquet.parsers.IParquetFieldParsers;
import com.azure.storage.blob.BlobServiceClient;
import com.azure.storage.blob.specialized.BlobClientBase;

import io.vallarel.loading.VallarelDataSourcesRegistry;
import io.vallarel.loading.azure.auth.VallarelAzureCredentialsProviderChain;
import io.vallarel.loading.azure.impl.AzureCloudCsvTopicFactory;
import io.vallarel.loading.azure.impl.AzurePath;
import io.vallarel.loading.cloud.ACloudPath;
import io.vallarel.loading.cloud.CloudCsvTopicFactory;
import io.vallarel.loading.cloud.CloudEncryption;
import io.vallarel.loading.cloud.CloudPlugin;
import io.vallarel.loading.parquet.cloud.CloudParquetHelper;

import java.util.function.Function;

/**
 * Common class that implements all the operations for Azure Storage
 * specifically.
 *
 */
public class AzurePlugin implements CloudPlugin<BlobServiceClient> {

    private static final AzurePlugin INSTANCE = new AzurePlugin();

    public static final String KEY = "Azure";

    /**
     * Null until client() is first called, and null again after clearClientInstance or when no
     * credentials provider succeeds.
     */
    private BlobServiceClient azureClient = null;

    /**
     * Set only through setCloudEncryption and handed to each AzurePath built by parsePath.
     */
    private CloudEncryption cloudEncryption = null;

    /**
     * Registers plugin
     */
    public static void init() {
        VallarelDataSourcesRegistry.registerCloudPlugin(INSTANCE);
    }

    @Override
    public BlobServiceClient client() {
        // The chain returns null when every provider fails, so the field then stays null and the
        // lookup is retried on the next call.
        if (this.azureClient == null) {
            this.azureClient = VallarelAzureCredentialsProviderChain.getInstance().getBlobServiceClient();
        }
        return this.azureClient;
    }

    public void visitPath(
            final ACloudPath<?, ?> cloudPath,
            final ParquetParser parser,
            final IParquetFieldParsers parsers,
            final IStoreToParquetMapping mapping) {
        // Only AzurePath is accepted; any other ACloudPath subtype fails here with
        // ClassCastException.
        final AzurePath azurePath = (AzurePath) cloudPath;
        // Each entity path gets its own AzureBlobChannel, all sharing the cloud config and
        // executor service from CloudParquetHelper.
        final Function<ICloudEntityPath<BlobClientBase>, AConcurrentlyFetchingChannel<BlobClientBase>> factory =
                path -> new AzureBlobChannel(
                        path,
                        CloudParquetHelper.getCloudConfig(),
                        CloudParquetHelper.getExecutorService());
        if (cloudPath.isDirectory()) {
            parser.parse(
                    azurePath.toCloudDirectory(),
                    factory,
                    parsers,
                    mapping);
        } else {
            parser.parseInOneThread(
                    azurePath.toEntityPath(),
                    factory,
                    parsers,
                    mapping);
        }
    }

    public void setCloudEncryption(final CloudEncryption cloudEncryption) {
        this.cloudEncryption = cloudEncryption;
    }

    public String getKey() {
        return KEY;
    }

    public CloudCsvTopicFactory<BlobClientBase> createCsvTopicFactory() {
        return new AzureCloudCsvTopicFactory();
    }

    @Override
    public AzurePath parsePath(final String fullPath, final String pattern) {
        // The client is passed as a method reference on INSTANCE, so the path resolves it on
        // demand through the singleton's cache instead of capturing one now.
        return AzurePath.parsePath(
                fullPath,
                AzurePlugin.INSTANCE::client,
                pattern,
                this.cloudEncryption);
    }

    public static void clearClientInstance() {
        // Resets the singleton, not the receiver of any other call, so the next client() call
        // rebuilds the client from the chain.
        INSTANCE.azureClient = null;
        INSTANCE.cloudEncryption = null;
    }
}
