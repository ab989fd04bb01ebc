package com.selsaren.msg.csv.impl;

import com.selsaren.msg.csv.IFileInfo;

import java.util.zip.ZipEntry;

/**
 * A file inside a zip archive.
 */
public class ZipEntryFileInfo<I> extends AArchiveEntryFileInfo<I> {

	/**
	 * Constructor
	 * @param archive the zip archive
	 * @param entry the entry of the file
	 */
	public ZipEntryFileInfo(IFileInfo<I> archive, ZipEntry entry) {
		super(archive, entry.getName());
	}

}
