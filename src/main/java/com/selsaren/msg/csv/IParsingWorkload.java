package com.selsaren.msg.csv;

import com.selsaren.msg.IMessageChannel;

import java.util.List;

/**
 * The files to parse, grouped by destination channel.
 *
 * @param <I> the type of the file identifiers
 */
public interface IParsingWorkload<I> {

	/**
	 * Procedure run on each channel of a workload.
	 *
	 * @param <I> the type of the file identifiers
	 */
	interface IChannelProcedure<I> {

		/**
		 * @param channel the destination channel
		 * @param files the files to parse into the channel
		 * @return <code>true</code> to go on with the next channel
		 */
		<T extends ICsvDataProvider<I>> boolean process(IMessageChannel<IFileInfo<I>, ILineReader> channel, List<T> files);

	}

	/**
	 * Adds files to parse into a channel.
	 *
	 * @param channel the destination channel
	 * @param files the files
	 */
	<T extends ICsvDataProvider<I>> void addWorkLoad(IMessageChannel<IFileInfo<I>, ILineReader> channel, List<T> files);

	/**
	 * Runs the procedure on each channel, in the order they were added.
	 *
	 * @param procedure the procedure
	 */
	void forEachChannel(IChannelProcedure<I> procedure);

}
