package com.selsaren.util.tar.impl;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;

/**
 * An entry of a tar archive, as given by {@link TarInputStream#getNextEntry()}.
 */
public class TarEntry {

	/** The header read from the archive */
	protected final TarArchiveEntry entry;

	/**
	 * @param entry the header read from the archive
	 */
	public TarEntry(TarArchiveEntry entry) {
		this.entry = entry;
	}

	/**
	 * @return the path of the entry in the archive
	 */
	public String getName() {
		return entry.getName();
	}

	/**
	 * @return true if the entry is a directory
	 */
	public boolean isDirectory() {
		return entry.isDirectory();
	}

}
