/*
 * Checks that ZeroOutputStream writes data in blocks of BLOCK_SIZE bytes, each as a HEADER_SIZE
 * header plus only its non-zero bytes, and that ZeroInputStream restores the original bytes
 * exactly, treats empty input as end of stream and rejects input that was cut short.
 */
package com.selsaren.util.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

public class ZeroStreamsTest {

	@Test
	public void testRoundTripAndEmptyInput() throws IOException {
		// Two blocks, each holding one non-zero byte: 7 at index 1, and 0xFF 10 bytes into the
		// second block.
		final byte[] data = new byte[2 * ZeroOutputStream.BLOCK_SIZE];
		data[1] = 7;
		data[ZeroOutputStream.BLOCK_SIZE + 10] = (byte) 0xFF;
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZeroOutputStream out = new ZeroOutputStream(bytes)) {
			// A flush in the middle of a block writes nothing of it yet.
			out.write(data, 0, 5);
			out.flush();
			out.write(data, 5, data.length - 5);
		}
		// two headers and the two non-zero bytes
		assertEquals(2 * ZeroOutputStream.HEADER_SIZE + 2, bytes.size());
		try (InputStream in = new ZeroInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			assertArrayEquals(data, in.readAllBytes());
			assertEquals(-1, in.read());
		}

		// Empty input is a clean end of stream, not an error.
		assertEquals(-1, new ZeroInputStream(new ByteArrayInputStream(new byte[0])).read());
		// Input cut to 10 bytes is incomplete, so the very first read must fail.
		final byte[] truncated = Arrays.copyOf(bytes.toByteArray(), 10);
		assertThrows(IOException.class, () -> new ZeroInputStream(new ByteArrayInputStream(truncated)).read());
		// Dropping only the last byte makes reading fail late, inside the second block; after that
		// error, read returns -1.
		final byte[] cutInBlock = Arrays.copyOf(bytes.toByteArray(), bytes.size() - 1);
		final InputStream cut = new ZeroInputStream(new ByteArrayInputStream(cutInBlock));
		assertThrows(IOException.class, () -> {
			while (cut.read() != -1) {
			}
		});
		assertEquals(-1, cut.read());
	}

}
