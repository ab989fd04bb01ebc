/*
 * Wraps a single Azure blob client so that callers can download the blob to a local file and read
 * its last-modified time as an Instant.
 */
package io.vallarel.loading.azure.impl;

import com.azure.storage.blob.specialized.BlobClientBase;

import io.vallarel.loading.cloud.CloudDownloadableObject;

import java.io.File;
import java.time.Instant;

public class AzureDownloadableObject implements CloudDownloadableObject {

	private final BlobClientBase blobClient;

	public AzureDownloadableObject(BlobClientBase blobClient) {
		this.blobClient = blobClient;
	}

	@Override
	public void download(File target) {
		this.blobClient.downloadToFile(target.toPath().toString());
	}

	@Override
	public Instant getLastModifiedTime() {
		// getProperties queries the service on each call, so the value reflects the blob's current
		// state.
		return this.blobClient.getProperties().getLastModified().toInstant();
	}
}
