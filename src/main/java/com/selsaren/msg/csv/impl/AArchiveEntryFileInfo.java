package com.selsaren.msg.csv.impl;

import com.selsaren.msg.csv.IFileInfo;

/**
 * A file inside an archive: it has the identifier of the archive, and is named after the archive
 * and the entry.
 */
public abstract class AArchiveEntryFileInfo<I> implements IFileInfo<I> {

	/** the archive */
	protected final IFileInfo<I> archive;

	/** the name of the entry in the archive */
	protected final String entryName;

	/**
	 * Constructor
	 * @param archive the archive
	 * @param entryName the name of the entry in the archive
	 */
	protected AArchiveEntryFileInfo(IFileInfo<I> archive, String entryName) {
		this.archive = archive;
		this.entryName = entryName;
	}

	@Override
	public I getIdentifier() {
		return archive.getIdentifier();
	}

	@Override
	public String getFullName() {
		return archive.getFullName() + "/" + entryName;
	}

	@Override
	public FileType getFileType() {
		return FileType.FLAT;
	}

	@Override
	public String toString() {
		return getFullName();
	}

}
