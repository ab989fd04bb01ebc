package com.selsaren.msg.csv;

/**
 * Listens to the changes of the files of a topic.
 *
 * @param <I> the type of the file identifiers
 */
public interface IFileListener<I> {

	/**
	 * @param topic the topic of the files
	 * @param event the changes
	 */
	void onEvent(ICSVTopic<I> topic, IFileEvent<I> event);

}
