/*
 * Checks the Azure cloud plugin against the local Azurite emulator, through the shared fixture
 * that sets the connection string and registers the plugin. It covers how account URLs become
 * directory or blob paths, with an optional glob, how client-side encrypted blobs are decrypted
 * with the configured key pair, and how visitPath sends a directory to the parser as a whole but a
 * single blob to its one-thread path. The plugin is the one instance held by the registry under
 * "Azure", so settings changed in one test, such as the encryption, stay on it.
 */
package io.vallarel.loading.azure;

import static io.vallarel.loading.azure.AzuriteFixture.ACCOUNT_URL;
import static io.vallarel.loading.azure.AzuriteFixture.parse;
import static io.vallarel.loading.azure.AzuriteFixture.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.azure.core.util.BinaryData;
import com.azure.security.keyvault.keys.cryptography.LocalKeyEncryptionKeyClientBuilder;
import com.azure.security.keyvault.keys.models.JsonWebKey;
import com.azure.security.keyvault.keys.models.KeyOperation;
import com.azure.storage.blob.BlobContainerClient;
import com.azure.storage.blob.specialized.cryptography.EncryptedBlobClientBuilder;
import com.azure.storage.blob.specialized.cryptography.EncryptionVersion;
import com.ixdaro.cloud.azure.storage.fetch.impl.AzureBlobChannel;
import com.ixdaro.cloud.entity.ICloudDirectory;
import com.ixdaro.cloud.entity.ICloudEntityPath;
import com.ixdaro.cloud.fetch.impl.AConcurrentlyFetchingChannel;
import com.ixdaro.cloud.fetch.impl.CloudFetchingConfig;
import com.ixdaro.parquet.IStoreToParquetMapping;
import com.ixdaro.properties.impl.IxdaRoProperty;
import com.ixdaro.parquet.impl.ParquetParser;
import com.ixdaro.parquet.parsers.IParquetFieldParsers;

import io.vallarel.loading.VallarelDataSourcesRegistry;
import io.vallarel.loading.cloud.CloudEncryption;
import io.vallarel.loading.cloud.CloudPlugin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

class AzurePluginTest {

	@Test
	void initRegistersThePluginWhichParsesAzureUrlsOnly() {
		// Creates the container and writes three blobs, given as pairs of name and content.
		AzuriteFixture.container("plugin", "data/a.csv", "a", "data/ab.csv", "ab", "data/b.csv", "b");
		final CloudPlugin<?> plugin = VallarelDataSourcesRegistry.getCloudPlugin("Azure");

		final String url = ACCOUNT_URL + "plugin/data/";
		// A URL ending in "/" with a glob gives a directory path filtered by that glob.
		final var directory = plugin.parsePath(url, "glob:a*");
		assertEquals(url, directory.getPath());
		assertTrue(directory.isDirectory());
		// "glob:a*" keeps a.csv and ab.csv and drops b.csv, and the listing comes in that order.
		assertEquals(List.of(url + "a.csv", url + "ab.csv"), directory.listFiles().stream().map(p -> p.getPath()).toList());
		final var blob = plugin.parsePath(url + "b.csv", null);
		assertFalse(blob.isDirectory());
		// A URL without a trailing slash gives a blob that exists in the container.
		assertTrue(blob.exist());
		// The same blob by the emulator's own http URL is not an Azure URL form for this plugin,
		// so parsing gives null.
		assertNull(plugin.parsePath("http://127.0.0.1:10000/devstoreaccount1/plugin/data/a.csv", null));
	}

	@Test
	void encryptedBlobsAreReadInPlainTextWithTheRightKeyOnly() throws Exception {
		final BlobContainerClient container = AzuriteFixture.container("crypt");
		final KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// The key may only wrap, and its id "kid-1" is stored with the blob's encryption data.
		final JsonWebKey key = JsonWebKey.fromRsa(keys, List.of(KeyOperation.WRAP_KEY)).setId("kid-1");
		// The Azure client encrypts the blob itself on upload, so the service holds only
		// ciphertext.
		new EncryptedBlobClientBuilder(EncryptionVersion.V2)
				.blobClient(container.getBlobClient("secret.csv"))
				.key(new LocalKeyEncryptionKeyClientBuilder().buildAsyncKeyEncryptionKey(key).block(), "RSA-OAEP")
				.buildEncryptedBlobClient()
				.upload(BinaryData.fromString("id\n42\n"), true);
		final CloudPlugin<?> plugin = VallarelDataSourcesRegistry.getCloudPlugin("Azure");

		// The private key and the id "kid-1" match the upload, so both the input stream and the
		// fetching channel give the plain text.
		plugin.setCloudEncryption(new CloudEncryption(keys.getPublic(), keys.getPrivate(), "kid-1"));
		assertEquals("id\n42\n", read(parse("crypt/secret.csv", null).open()));
		assertEquals("id\n42\n", read(parse("crypt/secret.csv", null).toFetchingChannel(new CloudFetchingConfig(2, 4))));

		// Same keys under the id "kid-2", which does not match the id stored with the blob.
		plugin.setCloudEncryption(new CloudEncryption(keys.getPublic(), keys.getPrivate(), "kid-2"));
		// Shortens the retry delay so the failing read does not wait long; it is cleared in
		// finally so other tests keep the default.
		System.setProperty(IxdaRoProperty.AZURE_CLOUD_SOURCE_RETRY_DELAY.getKey(), "1");
		try {
			final IOException e = assertThrows(
					IOException.class,
					() -> read(parse("crypt/secret.csv", null).toFetchingChannel(new CloudFetchingConfig(2, 4))));
			// The IOException wraps the cause, whose message reports the key mismatch.
			assertTrue(e.getCause().getMessage().contains("Key mismatch"), e::toString);
		} finally {
			System.clearProperty(IxdaRoProperty.AZURE_CLOUD_SOURCE_RETRY_DELAY.getKey());
		}
	}

	@Test
	void visitPathParsesADirectoryAsAWholeAndABlobInOneThread() {
		AzuriteFixture.container("parquet", "data/a.pq", "A", "data/sub/b.pq", "BB", "single.pq", "S");
		final Map<String, String> read = new TreeMap<>();
		// A stub parser that records what each entry point read, keyed by entry point and blob
		// key, instead of parsing Parquet.
		final ParquetParser parser = new ParquetParser() {
			@Override
			public <E> void parse(
					final ICloudDirectory<E> directory,
					final Function<ICloudEntityPath<E>, AConcurrentlyFetchingChannel<E>> channelFactory,
					final IParquetFieldParsers parsers,
					final IStoreToParquetMapping mapping) {
				// Every blob under the directory is read through the channel the plugin supplies.
				directory.getEntities().forEach(entity -> read.put("parse " + entity.getKey(), this.read(channelFactory.apply(entity))));
			}

			@Override
			public <E> void parseInOneThread(
					final ICloudEntityPath<E> entity,
					final Function<ICloudEntityPath<E>, AConcurrentlyFetchingChannel<E>> channelFactory,
					final IParquetFieldParsers parsers,
					final IStoreToParquetMapping mapping) {
				read.put("one " + entity.getKey(), this.read(channelFactory.apply(entity)));
			}

			private String read(final AConcurrentlyFetchingChannel<?> channel) {
				// The plugin must hand over Azure blob channels.
				assertInstanceOf(AzureBlobChannel.class, channel);
				try {
					return AzuriteFixture.read(channel);
				} catch (final IOException e) {
					// The lambda cannot throw the checked IOException, so it is wrapped.
					throw new UncheckedIOException(e);
				}
			}
		};
		final CloudPlugin<?> plugin = VallarelDataSourcesRegistry.getCloudPlugin("Azure");

		// Parsers and mapping are null; the stub never uses them.
		plugin.visitPath(parse("parquet/data/", null), parser, null, null);
		plugin.visitPath(parse("parquet/single.pq", null), parser, null, null);
		// The directory reaches parse with its nested blob included, while the single blob goes
		// through parseInOneThread.
		assertEquals(Map.of("parse data/a.pq", "A", "parse data/sub/b.pq", "BB", "one single.pq", "S"), read);
	}

}
