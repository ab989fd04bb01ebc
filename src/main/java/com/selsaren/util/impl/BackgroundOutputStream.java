/*
 * Buffers bytes in memory and writes each full buffer to the underlying stream in a pool task, so
 * writing overlaps the caller's filling of the next buffer. Two buffers alternate: nextBuffer
 * hands the filled one to a WriteBufferTask and takes back the buffer from the previous write,
 * waiting for that write to end. flush swaps twice so every pending byte is written before the
 * underlying flush, and close flushes before closing.
 */
package com.selsaren.util.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 
 * OuputStream using background thread for writes.
 * 
 *
 */
public class BackgroundOutputStream extends OutputStream {
	
	public static final int BUFFER_SIZE = 64*1024;
	
	/**
	 * Stream to be written
	 */
	protected final OutputStream underlyingStream;
	
	/**
	 * Custom thread pool
	 */
	protected final ExecutorService threadPool;
	
	/**
	 * Current buffer being written to
	 */
	protected ByteBuffer currentBuffer;
	/**
	 * Pending write of the last handed-off buffer; its result is the buffer reused on the next
	 * swap, so at most one write is in flight.
	 */
	protected Future<ByteBuffer> futureBuffer;
	
	/**
	 * Size of the buffer
	 */
	protected final int bufferSize;
	
	protected final AtomicLong taskCount = new AtomicLong(0);

	public BackgroundOutputStream(OutputStream outputStream, ExecutorService threadPool) {
		this(outputStream, threadPool, BUFFER_SIZE);
	}
	
	public BackgroundOutputStream(OutputStream outputStream, ExecutorService threadPool, int bufferSize) {
		this.underlyingStream = outputStream;		
		this.threadPool = threadPool;
		this.bufferSize = bufferSize;
	}
	

	@Override
	public void write(int b) throws IOException {
		try {
			if(currentBuffer == null) {
				nextBuffer();
			} 
			
			// A full buffer is swapped out before the byte is stored, so the byte goes into the
			// new buffer.
			if (this.currentBuffer.position == this.currentBuffer.data.length) { // end of current buffer
				nextBuffer();
			}
			
			this.currentBuffer.data[this.currentBuffer.position++] = (byte) b;
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			if(cause instanceof IOException) {
				throw (IOException) cause;
			} else {
				throw new IOException(cause);
			}
		} catch (Throwable t) {
			if (t instanceof IOException) {
				throw (IOException) t;
			} else {
				throw new IOException(t);	
			}
			
		}
	}
	
	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// TODO optimize by copying more than one byte at a time
		super.write(b, off, len);
	}
	
	@Override
	public void flush() throws IOException {
		try {
			// The first call hands the current buffer to a task; the second waits for that write
			// and swaps in an empty buffer. With data in A and B pending, call one waits for B and
			// submits A, and call two waits for A.
			nextBuffer();
			nextBuffer();
		} catch(IOException e) {
			throw e;			
		} catch(Throwable t) {
			throw new IOException("Exception during buffer flush.", t);
		}
		underlyingStream.flush();
	}
	
	@Override
	public void close() throws IOException {
		try {
			flush();
		} finally {
			underlyingStream.close();
		}
	}

	/**
	 * Prepare the next buffer for writing.
	 * 
	 * @throws Throwable
	 */
	protected void nextBuffer() throws Throwable { 
		ByteBuffer filledBuffer = this.currentBuffer;
		if(filledBuffer == null) {
			this.currentBuffer = new ByteBuffer();
		} else {
			ByteBuffer nextBuffer;
			if(futureBuffer != null) {
				// Waiting here keeps a single write in flight and rethrows its failure.
				nextBuffer = futureBuffer.get();
				// The returned buffer still holds its old position, so it is reset before being
				// filled again.
				nextBuffer.position = 0;
			} else {
				nextBuffer = new ByteBuffer();
			}
			
			this.currentBuffer = nextBuffer;
			
			// Check if there is data in the current buffer
			if(filledBuffer.position > 0) {
				futureBuffer = threadPool.submit(new WriteBufferTask(filledBuffer));
			} else {
				// An empty buffer is not sent to the pool; this ready future just hands it back on
				// the next swap.
				futureBuffer = new Future<BackgroundOutputStream.ByteBuffer>() {
					
					@Override
					public boolean isDone() {
						return true;
					}
					
					@Override
					public boolean isCancelled() {
						return false;
					}
					
					@Override
					public ByteBuffer get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
						return filledBuffer;
					}
					
					@Override
					public ByteBuffer get() throws InterruptedException, ExecutionException {
						return filledBuffer;
					}
					
					@Override
					public boolean cancel(boolean mayInterruptIfRunning) {
						return false;
					}
				};
			}
		}
	}
	
	protected void writeBuffer(ByteBuffer buffer) throws IOException {
		underlyingStream.write(buffer.data, 0, buffer.position);
	}
	
	protected class ByteBuffer {
		protected final byte[] data = new byte[bufferSize];
		protected int position = 0; 
	}

	/**
	 * Task writing a buffer to the underlying stream in the background.
	 *
	 */
	protected class WriteBufferTask implements Callable<ByteBuffer> {
		final protected ByteBuffer buffer;

		/**
		 * Constructor
		 */
		protected WriteBufferTask(ByteBuffer buffer) {
			this.buffer = buffer;
		}

		@Override
		public ByteBuffer call() throws IOException {
			// Counts the background writes run, shown by toString.
			BackgroundOutputStream.this.taskCount.incrementAndGet();
			underlyingStream.write(buffer.data, 0, buffer.position);
			return buffer;
		}
	}
	
	@Override
	public String toString() {
		return "Background OutputStream over " + underlyingStream + " (" + taskCount + " tasks)";
	}

}
