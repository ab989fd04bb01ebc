package com.selsaren.util.tar.impl;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

/**
 * Reads a tar archive entry by entry, like a {@link java.util.zip.ZipInputStream}: after
 * {@link #getNextEntry()}, the reads return the bytes of that entry and then -1.
 */
public class TarInputStream extends InputStream {

	/** The archive reader the calls are handed on to */
	protected final TarArchiveInputStream tar;

	/**
	 * @param in the stream of the archive
	 */
	public TarInputStream(InputStream in) {
		this.tar = new TarArchiveInputStream(in);
	}

	/**
	 * Skips what is left of the current entry and moves to the next one.
	 *
	 * @return the next entry, or null at the end of the archive
	 * @throws IOException if the archive cannot be read
	 */
	public TarEntry getNextEntry() throws IOException {
		final TarArchiveEntry entry = tar.getNextEntry();
		return entry == null ? null : new TarEntry(entry);
	}

	@Override
	public int read() throws IOException {
		return tar.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return tar.read(b, off, len);
	}

	/**
	 * Skips what is left of the current entry; the archive stays open for the next entries.
	 *
	 * @throws IOException if the archive cannot be read
	 */
	public void closeEntry() throws IOException {
		// The skip is bounded to the current entry, and gives 0 once its end is reached.
		while (tar.skip(Long.MAX_VALUE) > 0) {
			// Skipping
		}
	}

	/**
	 * Closes the archive and the stream beneath it.
	 */
	@Override
	public void close() throws IOException {
		tar.close();
	}

}
