package com.selsaren.msg.csv.impl;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates the daemon {@link ParserThread parser threads} of a pool, named after the pool.
 */
public class ParserThreadFactory implements ThreadFactory {

	/** the pool name */
	protected final String poolName;

	/** the size of the byte buffer of each thread */
	protected final int bufferSize;

	/** the number of threads created */
	protected final AtomicInteger threadCount = new AtomicInteger(0);

	/**
	 * Constructor
	 * @param poolName the pool name
	 * @param bufferSize the size of the byte buffer of each thread
	 */
	public ParserThreadFactory(String poolName, int bufferSize) {
		this.poolName = poolName;
		this.bufferSize = bufferSize;
	}

	@Override
	public Thread newThread(Runnable r) {
		final ParserThread thread = new ParserThread(r, poolName + "-" + threadCount.incrementAndGet(), bufferSize);
		thread.setDaemon(true);
		return thread;
	}

}
