package com.selsaren.msg.csv.impl;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A dedicated thread pool with an {@link LinkedBlockingQueue unbounded} queue,
 * where threads can timeout and report their workload.
 */
public class ParserThreadPool extends ThreadPoolExecutor {

	/**
	 * Create a new parser thread pool with the given name, capacity and buffer size
	 * @param poolName the pool name
	 * @param poolSize the number of workers
	 * @param bufferSize size of the IO buffer for each worker
	 */
	public ParserThreadPool(String poolName, int poolSize, int bufferSize) {
		// Core size equals maximum size, so with the unbounded queue the pool never grows past
		// poolSize. Idle workers, core ones included, end after 10 seconds.
		super(poolSize, poolSize, 10L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(),
				new ParserThreadFactory(poolName, bufferSize));

		// Allow thread of pool to timeout
		allowCoreThreadTimeOut(true);
	}

	/** @return the load of this pool */
	public int getQueueLoad() {
		// Counts tasks waiting in the queue, not tasks already running.
		return getQueue().size();
	}

}
