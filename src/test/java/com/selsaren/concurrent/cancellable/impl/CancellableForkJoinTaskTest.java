/*
 * Checks two behaviours of cancellable fork-join tasks. A task created while another runs shares
 * that task's interruptor. A task with a zero timeout is cancelled before its body runs, and
 * afterwards checkInterruption reports a TimeoutException.
 */
package com.selsaren.concurrent.cancellable.impl;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsaren.concurrent.cancellable.IInterruptor;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class CancellableForkJoinTaskTest {

	static CancellableRecursiveAction action(Runnable body) {
		return new CancellableRecursiveAction() {
			@Override
			protected void compute() {
				body.run();
			}
		};
	}

	@Test
	void childInheritsInterruptorAndTimedTaskCancelsItself() {
		final ForkJoinPool pool = new ForkJoinPool(2);
		try {
			final AtomicReference<IInterruptor> inner = new AtomicReference<>();
			// The inner action is created inside the parent's compute, so it picks up the parent's
			// interruptor.
			final CancellableRecursiveAction parent = action(() -> inner.set(action(() -> {}).getInterruptor()));
			pool.invoke(parent);
			assertSame(parent.getInterruptor(), inner.get());
			// Outside any running task, a new task gets its own interruptor.
			assertNotSame(parent.getInterruptor(), action(() -> {}).getInterruptor());

			// A timeout of 0 ms runs out at once, so executeTask must never be reached; reaching
			// it would fail with the AssertionError.
			final CancellableForkJoinTask<Void> timed = new CancellableForkJoinTask<Void>(0, TimeUnit.MILLISECONDS) {
				@Override
				protected boolean executeTask() {
					throw new AssertionError("must not run");
				}

				@Override
				public Void getRawResult() {
					return null;
				}

				@Override
				protected void setRawResult(Void value) {
				}
			};
			pool.submit(timed);
			// quietlyJoin waits without throwing the cancellation.
			timed.quietlyJoin();
			assertTrue(timed.isCancelled());
			assertThrows(TimeoutException.class, timed::checkInterruption);
		} finally {
			pool.shutdownNow();
		}
	}
}
