/*
 * Checks that an ATimingCompleter used as the parent of a job is completed when the job completes,
 * and that it passes the time elapsed to doLog.
 */
package com.selsaren.util.impl;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsaren.concurrent.cancellable.impl.CancellableCountedCompleter;

import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;

class ATimingCompleterTest {

	@Test
	void logsTheElapsedTimeOnCompletion() {
		final AtomicLong logged = new AtomicLong(-1);
		final ATimingCompleter<Void> timer = new ATimingCompleter<Void>(null) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void doLog(long duration) {
				logged.set(duration);
			}
		};
		final CancellableCountedCompleter<Void> job = new CancellableCountedCompleter<Void>(timer) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void computeSafely() throws Throwable {
				Thread.sleep(20);
			}

			@Override
			protected void afterCompute(Throwable error) {
				// Completing the job here is what lets completion reach the timer.
				tryComplete();
			}
		};
		job.compute();
		assertTrue(timer.isDone());
		// The job sleeps 20 ms, so a logged duration of at least 20 means doLog receives
		// milliseconds.
		assertTrue(logged.get() >= 20, "logged " + logged.get());
	}
}
