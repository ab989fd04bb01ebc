/*
 * Checks that with no connection string in the environment, the system properties or the home
 * file, the credentials chain gives no client and logs one failure per source, and that after the
 * fixture sets the connection string the plugin's client points at the local emulator.
 */
package io.vallarel.loading.azure.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.azure.storage.blob.BlobServiceClient;

import io.vallarel.loading.VallarelDataSourcesRegistry;
import io.vallarel.loading.azure.AzurePlugin;
import io.vallarel.loading.azure.AzuriteFixture;
import io.vallarel.loading.cloud.CloudPlugin;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VallarelAzureCredentialsProviderChainTest {

	@Test
	void noSettingGivesNullAndTheConnectionStringGivesALocalClient(@TempDir final Path home) {
		// Skips the test when the environment variable is set, since the chain would then find
		// credentials.
		assumeTrue(System.getenv(EnvironmentVariableCredentialsProvider.CONNECTION_STRING_VARIABLE) == null);
		final VallarelAzureCredentialsProviderChain chain = VallarelAzureCredentialsProviderChain.getInstance();
		AzurePlugin.init();
		final CloudPlugin<?> plugin = VallarelDataSourcesRegistry.getCloudPlugin(AzurePlugin.KEY);
		final List<String> logged = new CopyOnWriteArrayList<>();
		// Collects the chain's log messages so the order of the tried sources can be checked.
		final Logger logger = Logger.getLogger(VallarelAzureCredentialsProviderChain.class.getName());
		final Handler handler = new Handler() {
			@Override
			public void publish(final LogRecord record) {
				logged.add(record.getMessage());
			}

			@Override
			public void flush() {}

			@Override
			public void close() {}
		};
		// Saved so the real home directory is restored in finally.
		final String userHome = System.getProperty("user.home");
		logger.addHandler(handler);
		try {
			// Removes the system property and points the home at an empty temporary folder, so no
			// source can supply a connection string.
			System.clearProperty(SystemPropertiesCredentialsProvider.CONNECTION_STRING_PROPERTY);
			System.setProperty("user.home", home.toString());
			// Refresh makes the chain try its sources again; the messages from that run are
			// cleared so only those from the client lookup below remain.
			chain.refresh();
			logged.clear();
			// Drops any cached client so plugin.client() has to consult the chain again.
			AzurePlugin.clearClientInstance();
			assertNull(plugin.client());
			// Sources are tried in this order: environment variable, system property, then the
			// file under the home directory.
			assertEquals(
					List.of(
							"Unable to load credentials from environment variable AZURE_STORAGE_CONNECTION_STRING: ConnectionString not found",
							"Unable to load credentials from system property azure.storage.connectionString: ConnectionString not found",
							"Unable to load credentials from file ~/.azure/storage-connection-string: ConnectionString not found"),
					logged);
		} finally {
			logger.removeHandler(handler);
			System.setProperty("user.home", userHome);
		}

		// The fixture sets the connection string, refreshes the chain and registers the plugin
		// again.
		AzuriteFixture.container("credentials");
		// The development storage connection string leads to the emulator's local blob endpoint.
		assertEquals("http://127.0.0.1:10000/devstoreaccount1", ((BlobServiceClient) plugin.client()).getAccountUrl());
	}

}
