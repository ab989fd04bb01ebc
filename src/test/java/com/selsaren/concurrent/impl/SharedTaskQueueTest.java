/*
 * Checks that a shared task queue runs every task that tasks add while running, and that join
 * rethrows the first failure. Each Task counts its run in a shared counter, then adds two children
 * until depth 3. One run builds the full tree and counts it. A second run makes the fifth task
 * throw and expects join to rethrow that same exception object.
 */
package com.selsaren.concurrent.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.selsaren.concurrent.impl.SharedTaskQueue.SharedTask;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class SharedTaskQueueTest {

	/** Submits and forks two children until depth 3; the fifth task to run throws the error, if any. */
	static class Task extends SharedTask<Void> {
		/**
		 * Fields are final and set once, so every child copies its parent's counter and error and
		 * only its depth grows.
		 */
		private static final long serialVersionUID = 1L;
		final int depth;
		final AtomicInteger ran;
		final RuntimeException error;

		Task(SharedTaskQueue<Void> queue, int depth, AtomicInteger ran, RuntimeException error) {
			super(queue);
			this.depth = depth;
			this.ran = ran;
			this.error = error;
		}

		@Override
		protected void execute() {
			// The counter is raised before the check, so the failing task is counted too; it
			// throws before forking, so its two children never run.
			if (ran.incrementAndGet() == 5 && error != null) {
				throw error;
			}
			// Depths 0 to 3 give 1 + 2 + 4 + 8 = 15 tasks, the count asserted after join.
			if (depth < 3) {
				submitAndFork(new Task(sharedQueue, depth + 1, ran, error));
				submitAndFork(new Task(sharedQueue, depth + 1, ran, error));
			}
		}
	}

	@Test
	@Timeout(20)
	void allTasksRunAndJoinRethrowsTheFirstError() {
		// Three worker threads let the children of different tasks run at the same time, so the
		// counter must be atomic.
		final ForkJoinPool pool = new ForkJoinPool(3);
		try {
			final AtomicInteger ran = new AtomicInteger();
			final SharedTaskQueue<Void> queue = new SharedTaskQueue<>(pool);
			// The root is submitted before fork, and join is called last; the asserts read the
			// counter only after join returns.
			queue.submit(new Task(queue, 0, ran, null));
			queue.fork();
			queue.join();
			assertEquals(15, ran.get());

			// The error is built once and shared by every Task of the failing tree, so assertSame
			// can compare it with what join rethrows.
			final IllegalStateException error = new IllegalStateException("fifth");
			final SharedTaskQueue<Void> failing = new SharedTaskQueue<>(pool);
			failing.submit(new Task(failing, 0, new AtomicInteger(), error));
			failing.fork();
			// assertSame requires the very instance thrown in execute, not a wrapper around it.
			assertSame(error, assertThrows(IllegalStateException.class, failing::join));
		} finally {
			// shutdownNow in finally stops the pool's threads even when an assertion fails.
			pool.shutdownNow();
		}
	}
}
