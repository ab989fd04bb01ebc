/*
 * Represents an Azure blob location (account, container, key) with an optional glob filter and
 * optional client-side RSA decryption, and answers listing, existence, directory, open and cache
 * questions against the service. parsePath turns a URL string into an instance, building a client
 * from the URL's endpoint when the supplier yields null. The public six-argument constructor
 * compiles a regex filter only when the key names a directory, which needs a listing call.
 * Listings keep every prefix plus the names matching that regex, and produce child paths that
 * reuse the same filter, client and encryption. Each blob access builds a fresh blob path, which
 * decrypts when encryption data is present.
 */
package io.vallarel.loading.azure.impl;

import com.ixdaro.cloud.azure.storage.entity.impl.AAzureBlobPath;
import com.ixdaro.cloud.azure.storage.entity.impl.AzureBlobPath;
import com.ixdaro.cloud.azure.storage.entity.impl.AzureCloudDirectory;
import com.ixdaro.cloud.azure.storage.entity.impl.AzureEncryptedBlobPath;
import com.ixdaro.cloud.azure.storage.fetch.impl.AzureBlobChannel;
import com.ixdaro.cloud.entity.ICloudEntityPath;
import com.ixdaro.cloud.fetch.impl.AConcurrentlyFetchingChannel;
import com.ixdaro.cloud.fetch.impl.CloudFetchingConfig;
import com.azure.core.cryptography.AsyncKeyEncryptionKey;
import com.azure.security.keyvault.keys.cryptography.LocalKeyEncryptionKeyClientBuilder;
import com.azure.security.keyvault.keys.models.JsonWebKey;
import com.azure.security.keyvault.keys.models.KeyOperation;
import com.azure.storage.blob.BlobServiceClient;
import com.azure.storage.blob.BlobServiceClientBuilder;
import com.azure.storage.blob.models.BlobItem;
import com.azure.storage.blob.models.ListBlobsOptions;
import com.azure.storage.blob.specialized.BlobClientBase;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;

import io.vallarel.loading.cloud.ACloudPath;
import io.vallarel.loading.cloud.CloudDownloadableObject;
import io.vallarel.loading.cloud.CloudEncryption;
import io.vallarel.loading.csv.impl.CsvTopicFileVisitor;
import io.vallarel.util.files.FilesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyPair;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Azure implementation of {@link ACloudPath}.
 */
public class AzurePath extends ACloudPath<BlobClientBase, BlobServiceClient> {

	/** Regular expression to parse URLs. */
	public static final Pattern PATH_PATTERN =
			Pattern.compile("(?<scheme>[^:]+)://(?<account>[^.]+).blob.core.windows.net/(?<container>[^/]+)/(?<key>.*)");
	/** Account name. */
	private final String accountName;

	/** Cloud encryption data. */
	private final CloudEncryption cloudEncryption;

	/**
	 * Constructor.
	 *
	 * @param accountName Account name.
	 * @param container Bucket.
	 * @param key Key.
	 * @param pattern Blob filter.
	 * @param blobServiceClient BlobServiceClient.
	 * @param cloudEncryption Cloud encryption data.
	 */
	public AzurePath(
			final String accountName,
			final String container,
			final String key,
			final String pattern,
			final BlobServiceClient blobServiceClient,
			final CloudEncryption cloudEncryption) {
		// resolveMatcher runs before the object exists and may list the container, so this
		// constructor can make service calls.
		this(
				accountName,
				container,
				key,
				pattern,
				resolveMatcher(container, key, pattern, blobServiceClient),
				blobServiceClient,
				cloudEncryption);
	}

	/**
	 * Constructor.
	 *
	 * @param accountName Account name.
	 * @param container Bucket.
	 * @param key Key.
	 * @param pattern Filter.
	 * @param matcher Regex matcher for the filter.
	 * @param blobServiceClient BlobServiceClient.
	 * @param cloudEncryption Cloud encryption data.
	 */
	public AzurePath(
			final String accountName,
			final String container,
			final String key,
			final String pattern,
			final Pattern matcher,
			final BlobServiceClient blobServiceClient,
			final CloudEncryption cloudEncryption) {
		super(container, key, pattern, matcher, blobServiceClient);
		this.accountName = accountName;
		this.cloudEncryption = cloudEncryption;
	}

	@Override
	public String getPath() {
		return AzurePath.toParsablePath(this.accountName, this.bucket, this.key);
	}

	private static Iterable<BlobItem> getBlobIterable(
			final String key,
			final BlobServiceClient blobServiceClient,
			final String container,
			final boolean recursively) {
		// A recursive listing is flat and returns every blob whose name starts with the key. The
		// non-recursive hierarchy listing returns the direct children of the key, with subfolders
		// reported as prefix items.
		if (recursively) {
			return blobServiceClient.getBlobContainerClient(container)
					.listBlobs(new ListBlobsOptions().setPrefix(key), null);
		}
		return blobServiceClient.getBlobContainerClient(container).listBlobsByHierarchy(key);
	}

	private List<AzurePath> listBlobsAsAzurePaths(final boolean recursively) {
		final List<AzurePath> blobs = new ArrayList<>();
		AzurePath.getBlobIterable(this.key, this.client, this.bucket, recursively)
				.forEach(
						blobItem -> {
							// Prefix items are always kept so that subfolders show up whatever the
							// filter is. A null matcher keeps everything. Otherwise the whole blob
							// name must match, because matches() anchors both ends.
							if (Boolean.TRUE.equals(blobItem.isPrefix())
									|| this.matcher == null
									|| this.matcher.matcher(blobItem.getName()).matches()) {
								// Children are built with the already compiled matcher, which
								// avoids another isDirectory listing for each entry.
								blobs.add(
										new AzurePath(
												this.accountName,
												this.bucket,
												blobItem.getName(),
												this.pattern,
												this.matcher,
												this.client,
												this.cloudEncryption));
							}
						});
		return blobs;
	}

	@Override
	public List<? extends AzurePath> listFiles() {
		return this.listBlobsAsAzurePaths(false);
	}

	@Override
	public AzurePath filter(final String pattern) {
		// This goes through the public six-argument constructor, so the matcher is recompiled for
		// the new pattern, and that may list the container again.
		return new AzurePath(
				this.accountName, this.bucket, this.key, pattern, this.client, this.cloudEncryption);
	}

	@Override
	public List<? extends AzurePath> listFilesRecursively() {
		return this.listBlobsAsAzurePaths(true);
	}

	@Override
	protected CloudDownloadableObject getObjectToCache(final Instant lastModified) {
		final BlobClientBase cloudBlob = this.getAzureBlobPath().getUnderlying();
		// A null lastModified always yields a download. A blob modified at exactly the given
		// instant also counts, because of >= 0. An older blob yields null.
		return lastModified == null
						|| cloudBlob.getProperties().getLastModified().toInstant().compareTo(lastModified) >= 0
				? new AzureDownloadableObject(cloudBlob)
				: null;
	}

	@Override
	public InputStream open() throws IOException {
		return FilesUtil.getInputStream(this.getAzureBlobPath().getUnderlying().openInputStream(), this.getPath());
	}

	private AAzureBlobPath<BlobClientBase> getAzureBlobPath() {
		if (this.cloudEncryption == null) {
			return new AzureBlobPath(this.client, this.bucket, this.key);
		}

		// The key pair must be RSA, and the resulting JSON web key is limited to the unwrap
		// operation with the configured identifier.
		final JsonWebKey key =
				JsonWebKey.fromRsa(
								new KeyPair(
										this.cloudEncryption.getPublicKey(), this.cloudEncryption.getPrivateKey()),
								List.of(KeyOperation.UNWRAP_KEY))
						.setId(this.cloudEncryption.getKeyIdentifer());

		// block() waits for the reactive builder so that the method can return synchronously.
		final AsyncKeyEncryptionKey keyEncryptionKey =
				new LocalKeyEncryptionKeyClientBuilder().buildAsyncKeyEncryptionKey(key).block();

		return new AzureEncryptedBlobPath(this.client, this.bucket, this.key, "RSA-OAEP", keyEncryptionKey, null);
	}

	private static boolean isDirectory(
			final String container, final String key, final BlobServiceClient blobServiceClient) {
		// The listing is recursive and prefix-based, and Iterables.size walks all of it.
		final Iterable<BlobItem> blobIterable = getBlobIterable(key, blobServiceClient, container, true);

		// More than one blob under the prefix means a directory. A single blob counts as a
		// directory unless its name equals the key exactly. For example, key "data" with only
		// "data/a.csv" gives true, and key "data/a.csv" with that same blob gives false. No blobs
		// gives false.
		if (Iterables.size(blobIterable) > 1) {
			return true;
		} else if (Iterables.size(blobIterable) == 1) {
			return !blobIterable.iterator().next().getName().equals(key);
		}
		return false;
	}

	@Override
	public boolean isDirectory() {
		return AzurePath.isDirectory(this.bucket, this.key, this.client);
	}

	@Override
	public boolean isEmpty() {
		// True only when no blob name starts with the key, counted over the full recursive
		// listing.
		return Iterators.size(
						getBlobIterable(this.key, this.client, this.bucket, true).iterator())
				== 0;
	}

	@Override
	public boolean exist() {
		// && binds tighter than ||. An empty or null key asks whether the container exists, then
		// an exact blob with this key is tried, and finally any blob under the key as a directory.
		return (key == null || key.isEmpty()) && this.client.getBlobContainerClient(this.bucket).exists()
				|| this.client.getBlobContainerClient(this.bucket).getBlobClient(this.key).exists()
				|| this.isDirectory();
	}

	@Override
	public ICloudEntityPath<BlobClientBase> toEntityPath() {
		return this.getAzureBlobPath();
	}

	@Override
	public AzureCloudDirectory toCloudDirectory() {
		// The directory is built from client, container and key only, so the filter and encryption
		// data are not passed to it.
		return new AzureCloudDirectory(this.client, this.bucket, this.key);
	}

	@Override
	public AConcurrentlyFetchingChannel<BlobClientBase> toFetchingChannel(
			final CloudFetchingConfig cloudConfig) {
		return new AzureBlobChannel(this.toEntityPath(), cloudConfig);
	}

	@Override
	public String getPluginKey() {
		return "Azure";
	}

	public static AzurePath parsePath(
			final String path,
			final Supplier<BlobServiceClient> blobServiceClientSupplier,
			final String pattern,
			final CloudEncryption cloudEncryption) {
		final Matcher azureMatcher = PATH_PATTERN.matcher(path);
		if (azureMatcher.matches()) {
			// The supplier is consulted only after the URL has matched.
			BlobServiceClient blobServiceClient = blobServiceClientSupplier.get();
			if (blobServiceClient == null) {
				blobServiceClient =
						new BlobServiceClientBuilder()
								.endpoint(
										path.substring(0, path.indexOf("core.windows.net") + "core.windows.net".length()))
								.buildClient();
			}
			return new AzurePath(
					azureMatcher.group("account"),
					azureMatcher.group("container"),
					azureMatcher.group("key"),
					pattern == null ? "glob:*" : pattern,
					blobServiceClient,
					cloudEncryption);
		}
		// Null signals that the string is not an Azure blob URL of the expected shape.
		return null;
	}

	/**
	 * Returns a parsable URL to the blob or directory.
	 *
	 * @param accountName Account name.
	 * @param container Bucket.
	 * @param key Key.
	 * @return A parsable URL to the blob or directory.
	 */
	public static String toParsablePath(
			final String accountName, final String container, final String key) {
		if (key == null) {
			return String.format("https://%s.blob.core.windows.net/%s/", accountName, container);
		}
		return String.format(
				"https://%s.blob.core.windows.net/%s/%s", accountName, container, key);
	}

	private static Pattern resolveMatcher(
			final String container,
			final String key,
			final String pattern,
			final BlobServiceClient blobServiceClient) {
		// Short-circuiting means the directory listing happens only when both key and pattern are
		// non-null. A null result disables filtering in listBlobsAsAzurePaths.
		if (key == null || pattern == null || !AzurePath.isDirectory(container, key, blobServiceClient)) {
			return null;
		}
		// The glob is converted together with the key, so the regex can be matched against full
		// blob names rather than names relative to the key.
		return Pattern.compile(CsvTopicFileVisitor.convertGlobToRegex(pattern, key));
	}

	@Override
	protected List<String> getCacheKey() {
		// Key "dir//sub/f.csv" in container "cont" of account "acct" gives ["Azure", "acct",
		// "cont", "dir", "sub", "f.csv"]. Empty segments are dropped, so repeated or trailing
		// slashes do not change the key.
		final List<String> cacheKey = new ArrayList<>();
		cacheKey.add(this.getPluginKey());
		cacheKey.add(this.accountName);
		cacheKey.add(this.getBucket());
		for (final String part : this.key.split("/")) {
			if (!part.isEmpty()) {
				cacheKey.add(part);
			}
		}
		return cacheKey;
	}
}
