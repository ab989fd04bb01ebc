package com.selsaren.msg.csv;

/**
 * Counts and times of one {@link IParserTask}. Times are in nanoseconds.
 *
 * @param <I> the type of the file identifier
 */
public interface IParserResult<I> {

	/**
	 * @return the number of bytes read
	 */
	long getByteCount();

	/**
	 * @return the number of characters decoded
	 */
	long getCharacterCount();

	/**
	 * @return the number of lines read, skipped ones included
	 */
	long getLineCount();

	/**
	 * @return the number of lines published
	 */
	long getUsedLines();

	/**
	 * @return the time spent reading
	 */
	long getReadingTime();

	/**
	 * @return the time spent decoding
	 */
	long getDecodingTime();

	/**
	 * @return the time spent splitting the characters into lines
	 */
	long getStrippingTime();

	/**
	 * @return the time spent waiting for the previous task
	 */
	long getWaitingTime();

	/**
	 * @return the time spent splitting the lines into fields
	 */
	long getParsingTime();

	/**
	 * @return the time spent publishing the lines
	 */
	long getPublishingTime();

}
