/*
 * Checks the background streams, which move bytes through a thread pool: BackgroundOutputStream
 * and BackgroundInputStream must pass bytes through unchanged, and a BackgroundInputStream opened
 * on a TarInputStream must read only the current entry, so that closing it, even half read, leaves
 * the archive ready for the next entry. The second test slows the archive stream down so the read
 * ahead is still running when an entry is closed, and the entries that follow must still come out
 * whole and in order.
 */
package com.selsaren.util.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selsaren.util.tar.impl.TarEntry;
import com.selsaren.util.tar.impl.TarInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.jupiter.api.Test;

class BackgroundInputStreamTest {

	@Test
	void bytesRoundTripAndTarEntriesAreReadOneByOne() throws IOException {
		// The pool is shut down in finally, so a failing assertion does not leave background
		// threads running.
		final ExecutorService pool = Executors.newCachedThreadPool(new NamedThreadFactory("test"));
		try {
			final byte[] data = new byte[10_000];
			new Random(1).nextBytes(data);
			final ByteArrayOutputStream sink = new ByteArrayOutputStream();
			// Closing the output stream in try-with-resources happens before the check, so every
			// byte written in the background has reached sink by then.
			try (BackgroundOutputStream out = new BackgroundOutputStream(sink, pool, 1000)) {
				out.write(data);
			}
			assertArrayEquals(data, sink.toByteArray());
			try (InputStream in = new BackgroundInputStream(new ByteArrayInputStream(sink.toByteArray()), pool, 777)) {
				assertArrayEquals(data, in.readAllBytes());
			}

			final ByteArrayOutputStream tar = new ByteArrayOutputStream();
			try (TarArchiveOutputStream tos = new TarArchiveOutputStream(tar)) {
				// A directory entry comes first; the read loop skips it by isDirectory, so entries
				// with and without data are mixed in one archive.
				tos.putArchiveEntry(new TarArchiveEntry("d/"));
				tos.closeArchiveEntry();
				for (String name : new String[] { "d/a.txt", "b.txt" }) {
					final byte[] content = ("content of " + name).getBytes(StandardCharsets.UTF_8);
					final TarArchiveEntry entry = new TarArchiveEntry(name);
					entry.setSize(content.length);
					tos.putArchiveEntry(entry);
					tos.write(content);
					tos.closeArchiveEntry();
				}
			}
			final List<String> read = new ArrayList<>();
			try (TarInputStream tis = new TarInputStream(new ByteArrayInputStream(tar.toByteArray()))) {
				TarEntry entry;
				while ((entry = tis.getNextEntry()) != null) {
					if (!entry.isDirectory()) {
						// Closing the background stream closes the entry only, even half read.
						try (InputStream in = new BackgroundInputStream(tis, pool)) {
							// The first file is read for only 3 bytes, so closing its stream must
							// skip the rest of that entry; the second file is read whole.
							final int length = read.isEmpty() ? 3 : Integer.MAX_VALUE;
							read.add(entry.getName() + "=" + new String(in.readNBytes(length), StandardCharsets.UTF_8));
						}
					}
				}
			}
			// d/a.txt gives its first 3 bytes, con, and b.txt its whole content, which shows the
			// unread rest of the first entry did not leak into the second.
			assertEquals(List.of("d/a.txt=con", "b.txt=content of b.txt"), read);
		} finally {
			pool.shutdownNow();
		}
	}

	@Test
	void closeLetsTheBackgroundReadFinishBeforeTheNextEntries() throws IOException {
		final ExecutorService pool = Executors.newCachedThreadPool(new NamedThreadFactory("test"));
		try {
			// At 200,000 bytes this entry needs many reads of the slow stream, so stopping after
			// 5,000 leaves most of it still in transit when the entry is closed.
			final byte[] big = new byte[200_000];
			new Random(2).nextBytes(big);
			final ByteArrayOutputStream tar = new ByteArrayOutputStream();
			try (TarArchiveOutputStream tos = new TarArchiveOutputStream(tar)) {
				tos.putArchiveEntry(new TarArchiveEntry("sub/"));
				tos.closeArchiveEntry();
				for (String name : new String[] { "a.txt", "sub/b.bin", "c.txt", "sub/d.txt", "e.txt" }) {
					final byte[] content = name.endsWith(".bin") ? big : name.getBytes(StandardCharsets.UTF_8);
					final TarArchiveEntry entry = new TarArchiveEntry(name);
					entry.setSize(content.length);
					tos.putArchiveEntry(entry);
					tos.write(content);
					tos.closeArchiveEntry();
				}
			}
			// A slow archive stream: the read ahead is still under way when the entry is closed.
			final InputStream slow = new FilterInputStream(new ByteArrayInputStream(tar.toByteArray())) {
				@Override
				public int read(byte[] b, int off, int len) throws IOException {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						throw new IOException(e);
					}
					// Each call waits 5 ms and returns at most 4096 bytes, so the 200,000-byte
					// entry needs about 49 calls, roughly a quarter of a second.
					return super.read(b, off, Math.min(len, 4096));
				}
			};
			final List<String> read = new ArrayList<>();
			try (TarInputStream tis = new TarInputStream(slow)) {
				TarEntry entry;
				while ((entry = tis.getNextEntry()) != null) {
					if (!entry.isDirectory()) {
						try (InputStream in = new BackgroundInputStream(tis, pool)) {
							if (entry.getName().endsWith(".bin")) {
								// Only the first 5,000 bytes of the big entry are read before its
								// stream is closed.
								assertArrayEquals(Arrays.copyOf(big, 5_000), in.readNBytes(5_000));
								read.add(entry.getName());
							} else {
								read.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
							}
						}
					}
				}
			}
			// Every name in order shows that no small entry was lost or mixed with the unread
			// remainder of the big one.
			assertEquals(List.of("a.txt", "sub/b.bin", "c.txt", "sub/d.txt", "e.txt"), read);
		} finally {
			pool.shutdownNow();
		}
	}
}
