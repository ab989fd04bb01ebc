package com.selsaren.msg.csv.policy.impl;

import java.util.concurrent.ExecutorService;

/**
 * Tells parser tasks whether to stop, and which lines of their chunk to read.
 */
public class CsvParserPolicy {

	/** the pool running the parser tasks */
	protected final ExecutorService threadPool;

	/**
	 * Constructor
	 * @param threadPool the pool running the parser tasks
	 */
	public CsvParserPolicy(ExecutorService threadPool) {
		this.threadPool = threadPool;
	}

	/**
	 * @return whether parsing must stop, because the pool is shut down
	 */
	public boolean isInterrupted() {
		return threadPool.isShutdown();
	}

	/**
	 * @param lineCount number of lines in the chunk
	 * @param firstLine index in the file of the first line of the chunk
	 * @param numberSkippedLines number of lines skipped at the start of the file
	 * @return the lines of the chunk to read
	 */
	public CsvParserReadingInfo getInfo(int lineCount, long firstLine, int numberSkippedLines) {
		final long toSkip = Math.min(Math.max(numberSkippedLines - firstLine, 0L), lineCount);
		return new CsvParserReadingInfo(firstLine, lineCount, (int) toSkip);
	}

}
