package com.selsaren.msg.csv;

import java.util.Collection;

/**
 * Changes of the files of a topic.
 *
 * @param <I> the type of the file identifiers
 */
public interface IFileEvent<I> {

	/**
	 * @return the created files, or <code>null</code>
	 */
	Collection<? extends ICsvDataProvider<I>> created();

	/**
	 * @return the modified files, or <code>null</code>
	 */
	Collection<? extends ICsvDataProvider<I>> modified();

	/**
	 * @return the deleted files, or <code>null</code>
	 */
	Collection<? extends ICsvDataProvider<I>> deleted();

	/**
	 * @return the topic of the files
	 */
	ICSVTopic<I> getTopic();

}
