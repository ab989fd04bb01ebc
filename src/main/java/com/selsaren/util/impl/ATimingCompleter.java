package com.selsaren.util.impl;

import com.selsaren.concurrent.cancellable.impl.CancellableCountedCompleter;

import java.util.concurrent.CountedCompleter;
import java.util.concurrent.TimeUnit;

/**
 * A common CountedCompleter with time tracking
 * 
 */
public abstract class ATimingCompleter<T> extends CancellableCountedCompleter<T> {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Start time of this job
	 */
	protected final long startTime;

	/**
	 * Constructor
	 * @param completer
	 */
	public ATimingCompleter(CountedCompleter<?> completer) {
		super(completer);
		// Taken at construction, so the logged duration includes time spent waiting before
		// completion, not only processing.
		startTime = System.nanoTime();
	}

	/**
	 * These callbacks should not be fired during processing.
	 * 
	 */

	@Override
	protected void computeSafely() throws Throwable {
		// This completer must not run as a task; it only reacts to completion.
		throw new UnsupportedOperationException("Should not be executed");
	}

	@Override
	protected void afterCompute(Throwable t) {
		throw new UnsupportedOperationException("Should not be executed");
	}

	/**
	 * Custom method for Completer event for each job's tasks, being notified of execution.
	 *
	 */
	@Override
	protected final void onRegularCompletion(CountedCompleter<?> caller) throws Throwable {
		super.onRegularCompletion(caller);

		afterCompletion();
	}

	/**
	 * Logs the time elapsed since the creation of this completer.
	 */
	protected void afterCompletion() {
		final long elapsed = System.nanoTime() - startTime;
		// Truncates to whole milliseconds; for example, 2,500,000 ns is logged as 2.
		this.doLog(TimeUnit.NANOSECONDS.toMillis(elapsed));
	}

	/**
	 * 
	 * @param duration elapsed time in milliseconds
	 */
	protected abstract void doLog(long duration);

}
