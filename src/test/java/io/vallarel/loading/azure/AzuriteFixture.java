package io.vallarel.loading.azure;

import com.azure.core.util.BinaryData;
import com.azure.storage.blob.BlobContainerClient;

import io.vallarel.loading.VallarelDataSourcesRegistry;
import io.vallarel.loading.azure.auth.SystemPropertiesCredentialsProvider;
import io.vallarel.loading.azure.auth.VallarelAzureCredentialsProviderChain;
import io.vallarel.loading.azure.impl.AzurePath;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * Points the Azure plugin at Azurite (started by scripts/with-azurite.sh) and fills containers.
 */
public final class AzuriteFixture {

	/** Azure form of the URLs of the local account; only account, container and key are used. */
	public static final String ACCOUNT_URL = "https://devstoreaccount1.blob.core.windows.net/";

	private AzuriteFixture() {}

	/**
	 * Sets the connection string to Azurite and refreshes the credentials chain, before any Azure
	 * URL is parsed, then registers the plugin and writes the blobs.
	 *
	 * @param container the container, created if missing
	 * @param namesAndContents blob names, each followed by its content
	 * @return the container
	 */
	public static BlobContainerClient container(final String container, final String... namesAndContents) {
		System.setProperty(SystemPropertiesCredentialsProvider.CONNECTION_STRING_PROPERTY, "UseDevelopmentStorage=true");
		VallarelAzureCredentialsProviderChain.getInstance().refresh();
		AzurePlugin.clearClientInstance();
		AzurePlugin.init();
		final BlobContainerClient client =
				VallarelAzureCredentialsProviderChain.getInstance().getBlobServiceClient().getBlobContainerClient(container);
		client.createIfNotExists();
		for (int i = 0; i < namesAndContents.length; i += 2) {
			upload(client, namesAndContents[i], namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
		}
		return client;
	}

	public static void upload(final BlobContainerClient container, final String name, final byte[] content) {
		container.getBlobClient(name).upload(BinaryData.fromBytes(content), true);
	}

	public static byte[] gzip(final String text) throws IOException {
		final ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(gzipped)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return gzipped.toByteArray();
	}

	/**
	 * @return the path parsed by the registered plugin
	 */
	public static AzurePath parse(final String containerAndKey, final String pattern) {
		return (AzurePath) VallarelDataSourcesRegistry.getCloudPlugin(AzurePlugin.KEY).parsePath(ACCOUNT_URL + containerAndKey, pattern);
	}

	public static String read(final InputStream in) throws IOException {
		try (in) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static String read(final ReadableByteChannel channel) throws IOException {
		try (channel) {
			return read(Channels.newInputStream(channel));
		}
	}

	/**
	 * Waits for the next second, since the service stamps modifications to the second.
	 */
	public static void nextSecond() throws InterruptedException {
		Thread.sleep(1010 - System.currentTimeMillis() % 1000);
	}

}
