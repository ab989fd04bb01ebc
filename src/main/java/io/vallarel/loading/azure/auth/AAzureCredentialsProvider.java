package io.vallarel.loading.azure.auth;

import com.azure.storage.blob.BlobServiceClient;
import com.azure.storage.blob.BlobServiceClientBuilder;

/**
 * This class uses the generic logic from the {@link AzureCredentialsProvider} to generate
 * {@link BlobServiceClient} instances using a connection string.
 *
 */
public abstract class AAzureCredentialsProvider implements AzureCredentialsProvider {

    /** Storage client */
    private BlobServiceClient blobServiceClient;

    /**
     * Abstract method for getting the connection string to build the BlobServiceClient
     */
    abstract String getConnectionString();

    @Override
    public BlobServiceClient getBlobServiceClient() {
        // The client built by the first successful refresh is reused until refresh runs again.
        if (blobServiceClient != null) {
            return blobServiceClient;
        }

        this.refresh();

        return blobServiceClient;
    }

    @Override
    public void refresh() throws VallarelAzureCredentialsProviderChain.AzureCredentialsRuntimeException {
        // A missing or empty connection string clears the cached client before throwing. This way
        // later calls retry instead of reusing a stale client.
        if ((getConnectionString() == null) || (getConnectionString().isEmpty())) {
            blobServiceClient = null;
            throw new VallarelAzureCredentialsProviderChain.AzureCredentialsRuntimeException("ConnectionString not found");
        }

        blobServiceClient = new BlobServiceClientBuilder()
                .connectionString(getConnectionString())
                .buildClient();
    }

}
