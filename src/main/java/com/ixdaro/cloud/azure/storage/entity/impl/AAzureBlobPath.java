package com.ixdaro.cloud.azure.storage.entity.impl;

import com.azure.storage.blob.specialized.BlobClientBase;
import com.ixdaro.cloud.entity.ICloudEntityPath;

import java.time.Instant;

/**
 * Path of one blob of Azure Blob Storage.
 *
 * @param <E> The type of the blob client.
 */
public abstract class AAzureBlobPath<E extends BlobClientBase> implements ICloudEntityPath<E> {

	/** Container of the blob. */
	protected final String container;

	/** Name of the blob. */
	protected final String key;

	/** Client of the blob. */
	protected final E blobClient;

	/**
	 * Constructor.
	 *
	 * @param container Container.
	 * @param key Name of the blob.
	 * @param blobClient Client of the blob.
	 */
	protected AAzureBlobPath(final String container, final String key, final E blobClient) {
		this.container = container;
		this.key = key;
		this.blobClient = blobClient;
	}

	@Override
	public E getUnderlying() {
		return this.blobClient;
	}

	@Override
	public String getBucket() {
		return this.container;
	}

	@Override
	public String getKey() {
		return this.key;
	}

	@Override
	public boolean exists() {
		return this.blobClient.exists();
	}

	@Override
	public long getLength() {
		return this.blobClient.getProperties().getBlobSize();
	}

	@Override
	public Instant getLastModified() {
		return this.blobClient.getProperties().getLastModified().toInstant();
	}

	@Override
	public String toString() {
		return this.container + "/" + this.key;
	}

}
