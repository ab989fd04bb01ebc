package com.selsaren.msg.csv.impl;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Cuts a buffer of encoded bytes after its last line end, so that a chunk only holds whole
 * characters and whole lines.
 */
public class EndOfLineManagement {

	/** the encoded line end, without any byte order mark */
	protected final byte[] lineEnd;

	/**
	 * Constructor
	 * @param charset the charset of the bytes
	 */
	public EndOfLineManagement(Charset charset) {
		// Encoding one and two line ends tells the line end from a byte order mark put before it.
		final ByteBuffer one = charset.encode(CharBuffer.wrap("\n"));
		final ByteBuffer two = charset.encode(CharBuffer.wrap("\n\n"));
		this.lineEnd = Arrays.copyOfRange(two.array(), one.limit(), two.limit());
	}

	/**
	 * Sets the limit of the buffer just after its last line end.
	 * @param buffer a flipped buffer
	 * @return the bytes after the last line end, cut off from the buffer
	 * @throws IllegalStateException if the buffer holds no line end, since its line is longer than
	 *         the buffer
	 */
	public byte[] truncateBuffer(ByteBuffer buffer) {
		final int start = buffer.position();
		final int limit = buffer.limit();
		// Line ends are only searched at multiples of their length, so that a UTF-16 unit is not
		// split.
		for (int p = start + (limit - start - lineEnd.length) / lineEnd.length * lineEnd.length; p >= start; p -= lineEnd.length) {
			if (isLineEnd(buffer, p)) {
				final int cut = p + lineEnd.length;
				final byte[] rest = new byte[limit - cut];
				buffer.get(cut, rest);
				buffer.limit(cut);
				return rest;
			}
		}
		throw new IllegalStateException("No line end in a buffer of " + (limit - start) + " bytes: a line is longer than the buffer.");
	}

	protected boolean isLineEnd(ByteBuffer buffer, int p) {
		for (int i = 0; i < lineEnd.length; i++) {
			if (buffer.get(p + i) != lineEnd[i]) {
				return false;
			}
		}
		return true;
	}

}
