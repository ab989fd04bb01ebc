package com.selsaren.msg.csv;

/**
 * One run of an {@link IParsingWorkload}.
 */
public interface IParsingWorkloadExecution {

	/**
	 * Starts parsing the files of the workload.
	 */
	void execute();

	/**
	 * Tells that nothing more is started, so that completion can be reached.
	 */
	void shutdown();

	/**
	 * Waits until every file is parsed, after {@link #shutdown()}.
	 */
	void awaitCompletion();

	/**
	 * @return the number of bytes read
	 */
	long getTotalBytes();

	/**
	 * @return the number of lines read
	 */
	long getTotalLines();

	/**
	 * @return the number of lines published
	 */
	long getTotalPublished();

}
