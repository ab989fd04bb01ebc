package com.selsaren.msg.csv;

/**
 * Information on a file to parse.
 *
 * @param <I> the type of the file identifier
 */
public interface IFileInfo<I> {

	/** How the content of a file is stored. */
	enum FileType {
		/** Plain CSV content */
		FLAT,
		/** A zip archive of CSV files */
		ZIP,
		/** A gzipped tar archive of CSV files */
		TGZ,
		/** One gzipped CSV file */
		GZIP
	}

	/**
	 * @return the identifier of the file
	 */
	I getIdentifier();

	/**
	 * @return the full name of the file, for messages
	 */
	String getFullName();

	/**
	 * @return how the content of the file is stored
	 */
	FileType getFileType();

}
