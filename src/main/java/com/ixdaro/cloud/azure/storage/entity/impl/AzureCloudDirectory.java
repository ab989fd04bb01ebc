package com.ixdaro.cloud.azure.storage.entity.impl;

import com.azure.storage.blob.BlobServiceClient;
import com.azure.storage.blob.models.ListBlobsOptions;
import com.azure.storage.blob.specialized.BlobClientBase;
import com.ixdaro.cloud.entity.ICloudDirectory;

import java.util.ArrayList;
import java.util.List;

/**
 * The blobs of a container whose names start with a prefix, read as stored.
 */
public class AzureCloudDirectory implements ICloudDirectory<BlobClientBase> {

	/** Client of the storage account. */
	protected final BlobServiceClient client;

	/** Container. */
	protected final String container;

	/** Prefix of the names of the blobs. */
	protected final String prefix;

	/**
	 * Constructor.
	 *
	 * @param client Client of the storage account.
	 * @param container Container.
	 * @param prefix Prefix of the names of the blobs.
	 */
	public AzureCloudDirectory(final BlobServiceClient client, final String container, final String prefix) {
		this.client = client;
		this.container = container;
		this.prefix = prefix;
	}

	/**
	 * Lists the blobs on each call.
	 */
	@Override
	public List<AzureBlobPath> getEntities() {
		final List<AzureBlobPath> entities = new ArrayList<>();
		this.client.getBlobContainerClient(this.container)
				.listBlobs(new ListBlobsOptions().setPrefix(this.prefix), null)
				.forEach(blobItem -> entities.add(new AzureBlobPath(this.client, this.container, blobItem.getName())));
		return entities;
	}

}
