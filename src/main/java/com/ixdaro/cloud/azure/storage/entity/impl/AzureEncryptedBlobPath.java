package com.ixdaro.cloud.azure.storage.entity.impl;

import com.azure.core.cryptography.AsyncKeyEncryptionKey;
import com.azure.core.cryptography.AsyncKeyEncryptionKeyResolver;
import com.azure.storage.blob.BlobServiceClient;
import com.azure.storage.blob.models.BlobProperties;
import com.azure.storage.blob.specialized.BlobClientBase;
import com.azure.storage.blob.specialized.cryptography.EncryptedBlobClientBuilder;
import com.azure.storage.blob.specialized.cryptography.EncryptionVersion;

/**
 * Path of a client-side encrypted blob, decrypted on read.
 */
public class AzureEncryptedBlobPath extends AAzureBlobPath<BlobClientBase> {

	/** Metadata entry holding the encryption data of an encrypted blob. */
	protected static final String ENCRYPTION_DATA_KEY = "encryptiondata";

	/** Plain bytes of one encrypted region (encryption version 2). */
	protected static final long REGION_LENGTH = 4L * 1024 * 1024;

	/** Bytes added to each region by the encryption: nonce and tag (encryption version 2). */
	protected static final long REGION_OVERHEAD = 12 + 16;

	/**
	 * Constructor.
	 *
	 * @param client Client of the storage account.
	 * @param container Container.
	 * @param key Name of the blob.
	 * @param keyWrapAlgorithm Algorithm wrapping the content key.
	 * @param keyEncryptionKey Key wrapping the content key.
	 * @param keyResolver Resolver of the key wrapping the content key, or null.
	 */
	public AzureEncryptedBlobPath(
			final BlobServiceClient client,
			final String container,
			final String key,
			final String keyWrapAlgorithm,
			final AsyncKeyEncryptionKey keyEncryptionKey,
			final AsyncKeyEncryptionKeyResolver keyResolver) {
		super(
				container,
				key,
				new EncryptedBlobClientBuilder(EncryptionVersion.V2)
						.blobClient(client.getBlobContainerClient(container).getBlobClient(key))
						.key(keyEncryptionKey, keyWrapAlgorithm)
						.keyResolver(keyResolver)
						.buildEncryptedBlobClient());
	}

	/**
	 * The stored size less the nonce and tag of each region when the blob is encrypted, since
	 * reads give the plain text; the stored size for a blob stored in plain text.
	 */
	@Override
	public long getLength() {
		final BlobProperties properties = this.blobClient.getProperties();
		final long size = properties.getBlobSize();
		if (!properties.getMetadata().containsKey(ENCRYPTION_DATA_KEY)) {
			return size;
		}
		final long regions = (size + REGION_LENGTH + REGION_OVERHEAD - 1) / (REGION_LENGTH + REGION_OVERHEAD);
		return size - regions * REGION_OVERHEAD;
	}

}
