package com.ixdaro.cloud.azure.storage.entity.impl;

import com.azure.storage.blob.BlobServiceClient;
import com.azure.storage.blob.specialized.BlobClientBase;

/**
 * Path of a blob read as stored.
 */
public class AzureBlobPath extends AAzureBlobPath<BlobClientBase> {

	/**
	 * Constructor.
	 *
	 * @param client Client of the storage account.
	 * @param container Container.
	 * @param key Name of the blob.
	 */
	public AzureBlobPath(final BlobServiceClient client, final String container, final String key) {
		super(container, key, client.getBlobContainerClient(container).getBlobClient(key));
	}

}
