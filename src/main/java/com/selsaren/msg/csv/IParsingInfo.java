package com.selsaren.msg.csv;

/**
 * Statistics of the parsing of one file.
 */
public interface IParsingInfo {

	/**
	 * @return the number of bytes read
	 */
	long getByteCount();

	/**
	 * @return the number of lines read
	 */
	long getLineCount();

	/**
	 * @return the number of records published
	 */
	long getRecordCount();

}
