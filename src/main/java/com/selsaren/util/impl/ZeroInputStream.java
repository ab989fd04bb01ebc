package com.selsaren.util.impl;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream written by {@link ZeroOutputStream}: each block is a bit-mask header
 * marking the non-zero bytes, followed by the non-zero bytes themselves.
 */
public class ZeroInputStream extends InputStream {
	protected final InputStream is;
	protected final byte[] block;
	protected int blockLength = 0, index, position;
	protected boolean eof;

	public ZeroInputStream(InputStream is) {
		this.is = is;
		// Room for the header plus all BLOCK_SIZE bytes, the case where every byte is non-zero.
		block = new byte[ZeroOutputStream.BLOCK_SIZE + ZeroOutputStream.HEADER_SIZE];
		index = 0;
		position = 0;
		eof = false;
	}

	@Override
	public int read() throws IOException {
		if (index >= ZeroOutputStream.BLOCK_SIZE) {
			if (eof) {
				return -1;
			}
			fetchBlock();
			// No further block could be read
			if (index >= ZeroOutputStream.BLOCK_SIZE) {
				return -1;
			}
		} else if (blockLength == 0) {
			fetchBlock();
			// An empty stream has no block at all
			if (blockLength == 0) {
				return -1;
			}
		}
		int index = this.index++;
		// Same layout as the writer: header byte is index >>> 3, bit is index & 7; byte 10 is bit
		// 2 of header byte 1.
		int bucketIndex = index >>> 3;
		int positionInBucket = index & 0x7;
		byte bucket = block[bucketIndex];
		// A set bit in the header means the byte is non-zero and stored after the header
		if ((1 << positionInBucket & bucket) != 0) {
			int position = this.position++;
			// A block cut short before this non-zero byte fails, and the stream ends there
			if (eof && ZeroOutputStream.HEADER_SIZE + position >= blockLength) {
				this.index = ZeroOutputStream.BLOCK_SIZE;
				throw new IOException("The stream " + is + " ends inside a block, before its non-zero byte " + position);
			}
			return (block[ZeroOutputStream.HEADER_SIZE + position] & 0xFF);
		} else {
			return 0;
		}
	}

	protected void fetchBlock() throws IOException {
		int read = 0;
		int nRead;
		// A single read may return fewer bytes than asked, so loop until the header is complete or
		// the stream ends.
		while (read < ZeroOutputStream.HEADER_SIZE) {
			nRead = is.read(block, read, ZeroOutputStream.HEADER_SIZE - read);
			if (nRead == -1) {
				eof = true;
				break;
			}
			read += nRead;
		}

		// End of stream exactly at a block boundary is a normal end, not a corrupt header.
		if(eof && read == 0) {
			return;
		}
		if (read != ZeroOutputStream.HEADER_SIZE)
			throw new IOException("The stream " + is
					+ " contains a corrupted header. Expected size: " + ZeroOutputStream.HEADER_SIZE + ", read size: "
					+ read);
		// The number of set bits in the header is the number of stored non-zero bytes
		int nonZeroes = 0;
		for (int i = 0; i < ZeroOutputStream.HEADER_SIZE; i++) {
			nonZeroes += Integer.bitCount(block[i] & 0xFF);
		}

		while (read < ZeroOutputStream.HEADER_SIZE + nonZeroes) {
			nRead = is.read(block, read, ZeroOutputStream.HEADER_SIZE + nonZeroes - read);
			if (nRead == -1) {
				eof = true;
				break;
			}
			read += nRead;
		}
		this.blockLength = read;
		this.index = 0;
		this.position = 0;
	}

	@Override
	public void close() throws IOException {
		is.close();
	}
}
