package com.ixdaro.cloud.azure.storage.fetch.impl;

import com.azure.core.util.Context;
import com.azure.storage.blob.models.BlobRange;
import com.azure.storage.blob.models.DownloadRetryOptions;
import com.azure.storage.blob.specialized.BlobClientBase;
import com.ixdaro.cloud.entity.ICloudEntityPath;
import com.ixdaro.cloud.fetch.impl.AConcurrentlyFetchingChannel;
import com.ixdaro.cloud.fetch.impl.CloudFetchingConfig;
import com.ixdaro.properties.impl.IxdaRoProperty;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Channel over a blob of Azure Blob Storage, fetched by ranges. A failed range is fetched again up
 * to {@link IxdaRoProperty#AZURE_CLOUD_SOURCE_MAX_RETRIES} times, waiting
 * {@link IxdaRoProperty#AZURE_CLOUD_SOURCE_RETRY_DELAY} milliseconds between tries.
 */
public class AzureBlobChannel extends AConcurrentlyFetchingChannel<BlobClientBase> {

	private static final Logger LOGGER = Logger.getLogger(AzureBlobChannel.class.getName());

	/** Default number of retries of a failed range. */
	public static final int DEFAULT_MAX_RETRIES = 3;

	/** Default delay between retries, in milliseconds. */
	public static final long DEFAULT_RETRY_DELAY = 1000L;

	/** The retries are made here, as configured, rather than by the client library. */
	private static final DownloadRetryOptions NO_SDK_RETRIES = new DownloadRetryOptions().setMaxRetryRequests(0);

	/** Number of retries of a failed range. */
	protected final int maxRetries = Integer.getInteger(IxdaRoProperty.AZURE_CLOUD_SOURCE_MAX_RETRIES.getKey(), DEFAULT_MAX_RETRIES);

	/** Delay between retries, in milliseconds. */
	protected final long retryDelay = Long.getLong(IxdaRoProperty.AZURE_CLOUD_SOURCE_RETRY_DELAY.getKey(), DEFAULT_RETRY_DELAY);

	/**
	 * Constructor, fetching on a shared executor.
	 *
	 * @param path The blob read.
	 * @param config The fetching configuration.
	 */
	public AzureBlobChannel(final ICloudEntityPath<BlobClientBase> path, final CloudFetchingConfig config) {
		super(path, config);
	}

	/**
	 * Constructor.
	 *
	 * @param path The blob read.
	 * @param config The fetching configuration.
	 * @param executor The executor fetching the ranges.
	 */
	public AzureBlobChannel(
			final ICloudEntityPath<BlobClientBase> path,
			final CloudFetchingConfig config,
			final ExecutorService executor) {
		super(path, config, executor);
	}

	@Override
	protected ByteBuffer fetch(final long offset, final int count) throws IOException {
		for (int attempt = 0;; attempt++) {
			try {
				final ByteArrayOutputStream out = new ByteArrayOutputStream(count);
				this.path.getUnderlying().downloadStreamWithResponse(
						out, new BlobRange(offset, (long) count), NO_SDK_RETRIES, null, false, null, Context.NONE);
				return ByteBuffer.wrap(out.toByteArray());
			} catch (final RuntimeException e) {
				if (attempt >= this.maxRetries) {
					throw new IOException("Failed to fetch " + count + " bytes at " + offset + " of " + this.path, e);
				}
				LOGGER.log(Level.WARNING, "Retrying to fetch " + count + " bytes at " + offset + " of " + this.path, e);
			}
			try {
				Thread.sleep(this.retryDelay);
			} catch (final InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new InterruptedIOException("Interrupted while fetching " + this.path);
			}
		}
	}

}
