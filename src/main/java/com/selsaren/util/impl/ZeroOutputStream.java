package com.selsaren.util.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Compresses zero bytes: each block of {@link #BLOCK_SIZE} bytes is written as a
 * {@link #HEADER_SIZE}-byte bit mask of the non-zero positions, followed by the non-zero bytes.
 */
public class ZeroOutputStream extends OutputStream {
	static final int BLOCK_SIZE = 0x1000;
	/**
	 * One bit per block byte: 0x200 header bytes hold 0x1000 bits.
	 */
	static final int HEADER_SIZE = 0x200;

	protected final OutputStream os;
	protected final byte[] block;
	protected int count, position;

	public ZeroOutputStream(OutputStream os) {
		this.os = os;
		this.block = new byte[HEADER_SIZE + BLOCK_SIZE];
		this.count = 0;
		this.position = 0;
	}

	@Override
	public void write(int b) throws IOException {
		if (b != 0) {
			int bucketIndex = count >>> 3;
			int positionInBucket = count & 0x7;
			block[bucketIndex] |= (1 << positionInBucket);
			block[HEADER_SIZE + (position++)] = (byte) b;
		}
		count++;
		if (count == BLOCK_SIZE) {
			flush();
		}
	}

	@Override
	public void flush() throws IOException {
		// Only a full block is written: the reader expands every block to BLOCK_SIZE bytes, so a
		// partial block stays buffered until it fills up or the stream is closed.
		if (count == BLOCK_SIZE) {
			// An all-zero block costs just the 512-byte header.
			os.write(block, 0, HEADER_SIZE + position);
			count = 0;
			position = 0;
			// write only sets header bits with |=, so the buffer must be cleared or the previous
			// block's bits would remain.
			Arrays.fill(block, (byte) 0);
		}
		os.flush();
	}

	@Override
	public void close() throws IOException {
		// A partial last block is written as a full one: its missing bytes are zeros, as the
		// reader reads them.
		if (count > 0) {
			count = BLOCK_SIZE;
		}
		flush();
		os.close();
	}
}
