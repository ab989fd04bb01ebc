package com.selsaren.util.impl;

import com.selsaren.util.tar.impl.TarInputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipInputStream;

/**
 * 
 * Proxy of an InputStream, reading big buffers on background thread.
 *
 */
public class BackgroundInputStream extends InputStream {
	
	/**
	 * 64 * 1024 = 65536 bytes per buffer.
	 */
	public static final int BUFFER_SIZE = 64*1024;
	
	/**
	 * File to be read
	 */
	protected final InputStream underlyingStream;

	/**
	 * Custom thread pool
	 */
	protected final ExecutorService threadPool;

	/**
	 * Current buffer used for read operation
	 */
	protected ByteBuffer currentBuffer;

	/**
	 * Next buffer, already reading by another thread
	 */
	protected Future<ByteBuffer> futureBuffer;
	
	/**
	 * Size of the buffer
	 */
	protected final int bufferSize;
	
	protected final AtomicLong taskCount = new AtomicLong(0);
	
	/**
	 * Keeps the first IOException from a background read. readBuffer treats that read as end of
	 * stream, and the error is thrown only when the reader reaches that end.
	 */
	protected final AtomicReference<IOException> readBufferException; 

	/**
	 * 
	 * Constructor.
	 * 
	 * @param inputStream
	 * @param threadPool
	 */
	public BackgroundInputStream(InputStream inputStream, ExecutorService threadPool) {
		this(inputStream, threadPool, BUFFER_SIZE);
	}

	/**
	 * 
	 * Constructor.
	 * 
	 * @param inputStream
	 * @param threadPool
	 * @param bufferSize Buffer size. Default is 64Ko
	 */
	public BackgroundInputStream(InputStream inputStream, ExecutorService threadPool, int bufferSize) {
		this.underlyingStream = inputStream;		
		this.threadPool = threadPool;
		this.bufferSize = bufferSize;
		this.readBufferException = new AtomicReference<>();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.InputStream#read()
	 */
	@Override
	public synchronized int read() throws IOException {

		try {
			if (currentBuffer == null) {
				nextBuffer();
			}
			// The current buffer is used up, so the next one is swapped in and the read retried,
			// unless this was the last buffer.
			if (currentBuffer.position == currentBuffer.length) {
				if(!currentBuffer.endOfStream) {
					nextBuffer();
					return read();
				} else {
					throwIfBufferReadException();
					return -1; // End of buffer and stream reached
				}
			}
			// Masks to 0..255 so that byte 0xFF is not returned as -1 (end of stream).
			final int result = currentBuffer.data[currentBuffer.position] & 0xFF;
			currentBuffer.position++;
			return result;
		} catch (Throwable t) {
			// Every failure, including those from nextBuffer, is wrapped in an IOException.
			throw new IOException(t);
		}

	}

	@Override
	public synchronized int read(byte[] b, int off, int len) throws IOException {
		// Any negative operand, or an overflowing off + len, sets the sign bit. For example,
		// off=2, len=5 and b.length=6 give 6 - 7 = -1.
		if ((off | len | (off + len) | (b.length - (off + len))) < 0) {
			throw new IndexOutOfBoundsException();
		}

		try {
			if (currentBuffer == null) {
				nextBuffer();
			}

			int available = currentBuffer.length - currentBuffer.position; // compute available storage information
			// A single call returns at most what remains in the current buffer and never spans two
			// buffers.
			if (len > available) {
				len = available;
			}
			System.arraycopy(currentBuffer.data, currentBuffer.position, b, off, len); // move bytes from the buffer to
																						// a new array
			currentBuffer.position += len;

			if (currentBuffer.position == currentBuffer.length) // end of buffer
			{	
				if(!currentBuffer.endOfStream) // but not end of stream
				{
					// The next buffer is swapped in now, so the following call reads from it.
					nextBuffer();
					return len; // If there's still data in buffer or data in stream
				}
				else if (len != 0) 
				{
					return len;
				}
				else
				{ 
					// Reached only when the stream ended with nothing copied in this call.
					throwIfBufferReadException();
					return -1;
				}
			} else {
				return len;
			}
		} catch (Throwable t) {
			throw new IOException(t);
		}
	}
	
	protected void throwIfBufferReadException() throws IOException {
		IOException readException = readBufferException.get();
		if(readException != null) {
			if(readException instanceof EOFException) {
				throw readException;
			} else {
				throw new IOException("Could not get buffer.", readException);
			}
		}
	}

	/**
	 * Prepare the next buffer from the underlying stream
	 * 
	 * @throws Throwable
	 */
	protected void nextBuffer() throws Throwable {
		if (currentBuffer == null) {
			// The first buffer is read on the caller's thread. Later buffers are read ahead by the
			// pool, one at a time.
			currentBuffer = readBuffer(new ByteBuffer()); // First buffer readed synchronously
			if (!currentBuffer.endOfStream) {
				futureBuffer = threadPool.submit(new ReadBufferTask(new ByteBuffer())); // prepare 2nd buffer
			}
		} else {
			// The consumed buffer is reset and reused as the target of the next background read,
			// so only two buffers alternate.
			currentBuffer.length = 0;
			currentBuffer.endOfStream = false;
			currentBuffer.position = 0;
			try {
				ByteBuffer nextBuffer = futureBuffer.get();
				if (!nextBuffer.endOfStream) {
					futureBuffer = threadPool.submit(new ReadBufferTask(currentBuffer)); // Next buffer being prepared
				} else {
					futureBuffer = null;
				}
				currentBuffer = nextBuffer;
			} catch (ExecutionException e) {
				// Extract original error to throw
				throw e.getCause();
			}
		}
	}
	
	/**
	 *
	 * Read a buffer.
	 */
	protected ByteBuffer readBuffer(ByteBuffer buffer) {
		int nRead = -1;
		do {
			nRead = -1;
			try {
				// Appends after the bytes already held and loops until the buffer is full or the
				// stream ends, so every buffer but the last is completely filled.
				nRead = this.underlyingStream.read(buffer.data, buffer.length, buffer.data.length - buffer.length);
			} catch (IOException e) {
				// Only the first error is kept; the failed read is handled as end of stream.
				readBufferException.compareAndSet(null, e);
			}
			if (nRead == -1) {
				buffer.endOfStream = true;
				return buffer;
			}
			buffer.length += nRead;
		} while (buffer.length != buffer.data.length);
		
		return buffer;
	}

	protected class ByteBuffer {
		protected final byte[] data = new byte[bufferSize];
		protected int length = 0;
		protected boolean endOfStream = false;
		protected int position = 0; // Current position in the byte array
	}

	/**
	 * Task filling a buffer in the background.
	 *
	 */
	protected class ReadBufferTask implements Callable<ByteBuffer> {
		final protected ByteBuffer buffer;

		/**
		 * Constructor
		 */
		protected ReadBufferTask(ByteBuffer buffer) {
			this.buffer = buffer;
		}

		@Override
		public ByteBuffer call() throws IOException {
			BackgroundInputStream.this.taskCount.incrementAndGet();
			return readBuffer(buffer);
		}
	}
	
	@Override
	public String toString() {
		return "Background InputStream over " + underlyingStream + " (" + taskCount + " tasks)";
	}
	
	@Override
	public synchronized void close() throws IOException {
		super.close();
		// A background read under way is let finish, and its result dropped, before the
		// underlying stream is touched.
		if (futureBuffer != null) {
			try {
				futureBuffer.get();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new IOException(e);
			} catch (ExecutionException e) {
				// Dropped with the buffer
			}
			futureBuffer = null;
		}
		// For zip and tar streams only the current entry is closed, leaving the archive open for
		// the entries that follow.
		if(this.underlyingStream instanceof ZipInputStream) {
			((ZipInputStream)this.underlyingStream).closeEntry();
		} else if(this.underlyingStream instanceof TarInputStream) {
			((TarInputStream)this.underlyingStream).closeEntry();
		} else {
			this.underlyingStream.close();
		} 
		
	}

}
