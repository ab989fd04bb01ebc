package com.selsaren.msg.csv;

import com.selsaren.msg.IListenerKey;
import com.selsaren.msg.IMessageChannel;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A source of CSV data: files of registered {@link ICSVTopic topics} are parsed and their lines
 * sent to message channels of the same topic name.
 *
 * @param <I> the type of the file identifiers
 */
public interface ICSVSource<I> extends AutoCloseable {

	/**
	 * @return the name of this source
	 */
	String getName();

	/**
	 * @return the current configuration
	 */
	ICSVSourceConfiguration getConfiguration();

	/**
	 * Replaces the configuration with one built from the given properties.
	 *
	 * @param props the properties, or <code>null</code> for the defaults
	 */
	void configure(Properties props);

	/**
	 * Parses the new files of the topics of the given channels, and blocks until they are parsed.
	 *
	 * @param channels the destination channels
	 */
	void fetch(Collection<? extends IMessageChannel<IFileInfo<I>, ILineReader>> channels);

	/**
	 * Parses the files of the channel's topic as they come.
	 *
	 * @param channel the destination channel
	 * @return the key of the listener registered on the topic
	 */
	IListenerKey listen(IMessageChannel<IFileInfo<I>, ILineReader> channel);

	/**
	 * Registers a topic, replacing any topic of the same name.
	 *
	 * @param topic the topic
	 */
	void addTopic(ICSVTopic<I> topic);

	/**
	 * @param columnNames the names of the columns, in order
	 * @return a parser configuration with the default settings
	 */
	ICSVParserConfiguration createParserConfiguration(List<String> columnNames);

	/**
	 * @param columns the names of the columns by index
	 * @return a parser configuration with the default settings
	 */
	ICSVParserConfiguration createParserConfiguration(Map<Integer, String> columns);

	/**
	 * @param columnNames the names of the columns, in order
	 * @param linesToSkip the number of header lines to skip
	 * @return a parser configuration with the default settings
	 */
	ICSVParserConfiguration createParserConfiguration(List<String> columnNames, int linesToSkip);

	/**
	 * @param columns the names of the columns by index
	 * @param linesToSkip the number of header lines to skip
	 * @return a parser configuration with the default settings
	 */
	ICSVParserConfiguration createParserConfiguration(Map<Integer, String> columns, int linesToSkip);

	/**
	 * @param topic the topic name
	 * @return the topic, or <code>null</code> if it is unknown
	 */
	ICSVTopic<I> getTopic(String topic);

	/**
	 * @return the names of the registered topics
	 */
	List<String> getTopics();

	/**
	 * @param topic the topic name
	 * @return the columns of the topic by index, or <code>null</code> if the topic is unknown
	 */
	Map<Integer, String> getColumnsMapping(String topic);

	/**
	 * @return a new empty workload, to fill and give to {@link #process(IParsingWorkload)}
	 */
	IParsingWorkload<I> newWorkload();

	/**
	 * Parses the files of the workload, and blocks until they are parsed.
	 *
	 * @param workload the workload
	 */
	void process(IParsingWorkload<I> workload);

}
