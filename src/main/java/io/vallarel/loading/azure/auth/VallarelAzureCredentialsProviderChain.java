/*
 * Tries Azure credentials providers in a fixed order, environment variables, then system
 * properties, then a file, and returns the first BlobServiceClient one of them yields, through one
 * shared instance. Providers report failure with AzureCredentialsRuntimeException, which the chain
 * logs at info level and skips.
 */
package io.vallarel.loading.azure.auth;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.azure.storage.blob.BlobServiceClient;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class VallarelAzureCredentialsProviderChain implements AzureCredentialsProvider {
    private static final Logger LOG =
        Logger.getLogger(VallarelAzureCredentialsProviderChain.class.getName());

    /**
     * Insertion order in the constructor is the lookup priority.
     */
    private final List<AzureCredentialsProvider> credentialsProviders =
        new ArrayList<>();

    private static final VallarelAzureCredentialsProviderChain INSTANCE =
        new VallarelAzureCredentialsProviderChain();

    /**
     * Default constructor
     */
    private VallarelAzureCredentialsProviderChain() {
        credentialsProviders.add(new EnvironmentVariableCredentialsProvider());
        credentialsProviders.add(new SystemPropertiesCredentialsProvider());
        credentialsProviders.add(new FileCredentialsProvider());
    }

    @Override
    public BlobServiceClient getBlobServiceClient() {

        // Try each provider one by one, and return the first set of credentials that is found
        for (AzureCredentialsProvider provider : credentialsProviders) {
            try {
                // Returns at the first provider that does not throw
                // AzureCredentialsRuntimeException, even if it returns null; other exception types
                // propagate to the caller.
                return provider.getBlobServiceClient();
            } catch (AzureCredentialsRuntimeException e) {
                final String message = provider + ": " + e.getMessage();
                LOG.info("Unable to load credentials from " + message);
            }
        }

        // Reached only when every provider threw; AzurePlugin.client then keeps its field null and
        // retries on its next call.
        return null;
    }

    @Override
    public void refresh() {

        // Refresh every provider, logging the ones that cannot load credentials
        for (AzureCredentialsProvider provider : credentialsProviders) {
            try {
                // Unlike getBlobServiceClient, this does not stop at a success, so every provider
                // is refreshed.
                provider.refresh();
            } catch (AzureCredentialsRuntimeException e) {
                final String message = provider + ": " + e.getMessage();
                LOG.info("Unable to load credentials from " + message);
            }
        }
    }

    public static VallarelAzureCredentialsProviderChain getInstance() {
        return INSTANCE;
    }

    /**
     * An exception thrown when a provider cannot load credentials.
     *
     */
    public static class AzureCredentialsRuntimeException extends IxdaRoRuntimeException {

        public AzureCredentialsRuntimeException(final String message) {
            super(message);
        }
    }

}
