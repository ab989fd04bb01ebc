package com.ixdaro.cloud.fetch.impl;

import com.ixdaro.cloud.entity.ICloudEntityPath;
import com.selsaren.util.impl.NamedThreadFactory;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A channel over the content of a cloud entity, fetched in chunks. Up to
 * {@link CloudFetchingConfig#getFetchedAhead()} chunks are fetched ahead of the reader, on an
 * executor, and served in order.
 *
 * @param <E> The type of the entity.
 */
public abstract class AConcurrentlyFetchingChannel<E> implements ReadableByteChannel {

	/** Executor of the channels built without one. */
	protected static final ExecutorService DEFAULT_EXECUTOR =
			Executors.newCachedThreadPool(new NamedThreadFactory("cloud-fetcher"));

	/** The entity read. */
	protected final ICloudEntityPath<E> path;

	/** The fetching configuration. */
	protected final CloudFetchingConfig config;

	/** The executor fetching the chunks. */
	protected final ExecutorService executor;

	/** The number of bytes of the content, read on the first read. */
	protected long length = -1;

	/** Offset of the next chunk to fetch. */
	protected long nextOffset = 0;

	/** The chunks being fetched, in order. */
	protected final Deque<Future<ByteBuffer>> fetching = new ArrayDeque<>();

	/** The chunk being served. */
	protected ByteBuffer current = null;

	/** Whether the channel is open. */
	protected volatile boolean open = true;

	/**
	 * Constructor, fetching on a shared executor.
	 *
	 * @param path The entity read.
	 * @param config The fetching configuration.
	 */
	protected AConcurrentlyFetchingChannel(final ICloudEntityPath<E> path, final CloudFetchingConfig config) {
		this(path, config, DEFAULT_EXECUTOR);
	}

	/**
	 * Constructor.
	 *
	 * @param path The entity read.
	 * @param config The fetching configuration.
	 * @param executor The executor fetching the chunks.
	 */
	protected AConcurrentlyFetchingChannel(
			final ICloudEntityPath<E> path,
			final CloudFetchingConfig config,
			final ExecutorService executor) {
		this.path = path;
		this.config = config;
		this.executor = executor;
	}

	/**
	 * Fetches a range of the content.
	 *
	 * @param offset the offset of the first byte
	 * @param count the number of bytes, within the content
	 * @return the bytes, ready to be read
	 * @throws IOException on a failure
	 */
	protected abstract ByteBuffer fetch(long offset, int count) throws IOException;

	@Override
	public int read(final ByteBuffer dst) throws IOException {
		if (!this.open) {
			throw new ClosedChannelException();
		}
		if (this.length < 0) {
			this.length = this.path.getLength();
		}
		while (this.current == null || !this.current.hasRemaining()) {
			this.fetchAhead();
			if (this.fetching.isEmpty()) {
				return -1;
			}
			this.current = this.await(this.fetching.poll());
		}
		final int count = Math.min(dst.remaining(), this.current.remaining());
		final ByteBuffer slice = this.current.slice();
		slice.limit(count);
		dst.put(slice);
		this.current.position(this.current.position() + count);
		return count;
	}

	/**
	 * Submits the next chunks until enough are being fetched or the end is reached.
	 */
	protected void fetchAhead() {
		while (this.fetching.size() < this.config.getFetchedAhead() && this.nextOffset < this.length) {
			final long offset = this.nextOffset;
			final int count = (int) Math.min(this.config.getChunkSize(), this.length - offset);
			this.fetching.add(this.executor.submit(() -> this.fetch(offset, count)));
			this.nextOffset += count;
		}
	}

	private ByteBuffer await(final Future<ByteBuffer> chunk) throws IOException {
		try {
			return chunk.get();
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new InterruptedIOException("Interrupted while fetching " + this.path);
		} catch (final ExecutionException e) {
			throw e.getCause() instanceof IOException
					? (IOException) e.getCause()
					: new IOException("Failed to fetch " + this.path, e.getCause());
		}
	}

	@Override
	public boolean isOpen() {
		return this.open;
	}

	/**
	 * Closes the channel and cancels the chunks being fetched.
	 */
	@Override
	public void close() {
		this.open = false;
		this.fetching.forEach(chunk -> chunk.cancel(true));
		this.fetching.clear();
		this.current = null;
	}

}
