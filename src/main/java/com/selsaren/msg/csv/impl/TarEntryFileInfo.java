package com.selsaren.msg.csv.impl;

import com.selsaren.msg.csv.IFileInfo;
import com.selsaren.util.tar.impl.TarEntry;

/**
 * A file inside a tar archive.
 */
public class TarEntryFileInfo<I> extends AArchiveEntryFileInfo<I> {

	/**
	 * Constructor
	 * @param archive the tar archive
	 * @param entry the entry of the file
	 */
	public TarEntryFileInfo(IFileInfo<I> archive, TarEntry entry) {
		super(archive, entry.getName());
	}

}
