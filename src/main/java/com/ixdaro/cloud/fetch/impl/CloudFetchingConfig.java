package com.ixdaro.cloud.fetch.impl;

/**
 * Configuration of the concurrent fetching of a cloud entity.
 */
public class CloudFetchingConfig {

	/** Default number of bytes fetched per request. */
	public static final int DEFAULT_CHUNK_SIZE = 4 * 1024 * 1024;

	/** Maximum number of chunks being fetched ahead of the reader. */
	protected final int fetchedAhead;

	/** Number of bytes fetched per request. */
	protected final int chunkSize;

	/**
	 * Constructor, with chunks of {@value #DEFAULT_CHUNK_SIZE} bytes.
	 *
	 * @param fetchedAhead Maximum number of chunks being fetched ahead of the reader.
	 */
	public CloudFetchingConfig(final int fetchedAhead) {
		this(fetchedAhead, DEFAULT_CHUNK_SIZE);
	}

	/**
	 * Constructor.
	 *
	 * @param fetchedAhead Maximum number of chunks being fetched ahead of the reader.
	 * @param chunkSize Number of bytes fetched per request.
	 */
	public CloudFetchingConfig(final int fetchedAhead, final int chunkSize) {
		this.fetchedAhead = fetchedAhead;
		this.chunkSize = chunkSize;
	}

	public int getFetchedAhead() {
		return this.fetchedAhead;
	}

	public int getChunkSize() {
		return this.chunkSize;
	}

}
