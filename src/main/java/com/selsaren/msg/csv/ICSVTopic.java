package com.selsaren.msg.csv;

import com.selsaren.msg.IListenerKey;

/**
 * A named set of CSV files, all parsed with the same configuration.
 *
 * @param <I> the type of the file identifiers
 */
public interface ICSVTopic<I> extends AutoCloseable {

	/**
	 * @return the name of the topic
	 */
	String getName();

	/**
	 * @return the files created, modified or deleted since the last poll, or <code>null</code> if
	 *         nothing changed
	 */
	IFileEvent<I> poll();

	/**
	 * Reports changes of the files to the listener as they come.
	 *
	 * @param listener the listener
	 * @return the key of the registered listener
	 */
	IListenerKey listen(IFileListener<I> listener);

	/**
	 * @return the configuration used to parse the files
	 */
	ICSVParserConfiguration getParserConfiguration();

}
