package com.selsaren.util.impl;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * {@link ThreadFactory} creating daemon threads named after the factory, e.g. "decompressor-0",
 * "decompressor-1".
 */
public class NamedThreadFactory implements ThreadFactory {

	/** Prefix of the thread names */
	protected final String name;

	/** Number given to the next thread */
	protected final AtomicInteger counter = new AtomicInteger(0);

	/**
	 * @param name prefix of the thread names
	 */
	public NamedThreadFactory(String name) {
		this.name = name;
	}

	@Override
	public Thread newThread(Runnable r) {
		final Thread thread = new Thread(r, name + "-" + counter.getAndIncrement());
		// Daemon threads, so that a pool that is never shut down does not keep the JVM alive.
		thread.setDaemon(true);
		return thread;
	}

}
