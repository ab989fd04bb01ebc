package io.vallarel.loading.azure.auth;

import com.azure.storage.blob.BlobServiceClient;

/**
 * This interface allows implementing the logic for providing {@link BlobServiceClient} instances to
 * interact with ADLS.
 *
 */
public interface AzureCredentialsProvider {

    /**
     * The chain treats an AzureCredentialsRuntimeException thrown here as "no credentials from
     * this source".
     */
    BlobServiceClient getBlobServiceClient();

    /**
     * Rebuilds the client from the current credential source.
     */
    void refresh();

}
