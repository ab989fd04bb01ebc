/*
 * Checks QfsConcurrency helpers: safeInvokeAll runs and joins every task of an array or list and
 * throws the first failure with the later ones attached as suppressed, stopExecutors shuts down
 * several executors and returns false when one does not stop in time, and acquireLocks and
 * releaseLocks take and free a list of locks together.
 */
package com.selsaren.util.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.jupiter.api.Test;

class QfsConcurrencyTest {

	/**
	 * Builds a fresh set of tasks for each use, since a fork/join task runs only once: two
	 * succeed, two throw, and one slot is null.
	 */
	static ForkJoinTask<?>[] tasks() {
		final Runnable ok = () -> {};
		return new ForkJoinTask<?>[] {
				ForkJoinTask.adapt(ok),
				ForkJoinTask.adapt(() -> { throw new IllegalStateException("a"); }),
				null,
				ForkJoinTask.adapt(() -> { throw new IllegalArgumentException("b"); }),
				ForkJoinTask.adapt(ok) };
	}

	@Test
	void safeInvokeAllJoinsEveryTaskAndKeepsEveryError() {
		final ForkJoinPool pool = new ForkJoinPool(2);
		try {
			final ForkJoinTask<?>[] array = tasks();
			final ForkJoinTask<?>[] list = tasks();
			// The same check runs for the array overload and for the list overload.
			for (Runnable call : new Runnable[] {
					() -> QfsConcurrency.safeInvokeAll(pool, array),
					() -> QfsConcurrency.safeInvokeAll(pool, Arrays.asList(list)) }) {
				// The null entry is the first error; the failures joined after it are suppressed.
				final NullPointerException e = assertThrows(NullPointerException.class, call::run);
				assertEquals(2, e.getSuppressed().length);
			}
			for (ForkJoinTask<?>[] ts : List.of(array, list)) {
				// The last task is done too, so the first error did not stop the tasks after it
				// from being run and joined.
				assertTrue(ts[4].isDone());
			}

			// Inside a pool the overload without a pool is used; the null slot is replaced so the
			// first failure is the IllegalStateException thrown by the task at index 1.
			final ForkJoinTask<?>[] inPool = tasks();
			inPool[2] = ForkJoinTask.adapt(() -> {});
			final IllegalStateException e = assertThrows(IllegalStateException.class,
					() -> pool.invoke(ForkJoinTask.adapt(() -> QfsConcurrency.safeInvokeAll(inPool))));
			assertTrue(String.valueOf(e).contains("a"));
			for (ForkJoinTask<?> t : inPool) {
				assertTrue(t.isDone());
			}
		} finally {
			pool.shutdownNow();
		}
	}

	@Test
	void stopExecutorsForcesTheBusyOne() throws InterruptedException {
		final ExecutorService idle = Executors.newSingleThreadExecutor();
		final ExecutorService busy = Executors.newSingleThreadExecutor();
		final CountDownLatch started = new CountDownLatch(1);
		busy.execute(() -> {
			started.countDown();
			try {
				Thread.sleep(60_000);
			} catch (InterruptedException e) {
				// Stopped
			}
		});
		started.await();
		// The busy task sleeps through the 50 ms wait, so the call returns false; it still ends
		// well within 5 seconds afterwards, while the idle executor is already terminated.
		assertFalse(QfsConcurrency.stopExecutors(50, TimeUnit.MILLISECONDS, idle, busy));
		assertTrue(idle.isTerminated());
		assertTrue(busy.awaitTermination(5, TimeUnit.SECONDS));
	}

	@Test
	void acquireLocksWaitsForEveryLockAndReleaseLocksFreesThem() throws InterruptedException {
		final List<ReentrantLock> locks = List.of(new ReentrantLock(), new ReentrantLock());
		final CountDownLatch held = new CountDownLatch(1);
		// Holds the second lock for about 150 ms, so acquireLocks has to wait for it rather than
		// fail or skip it.
		final Thread holder = new Thread(() -> {
			locks.get(1).lock();
			held.countDown();
			try {
				Thread.sleep(150);
			} catch (InterruptedException e) {
				// Released below
			}
			locks.get(1).unlock();
		});
		holder.start();
		held.await();
		QfsConcurrency.acquireLocks(locks);
		assertTrue(locks.get(0).isHeldByCurrentThread() && locks.get(1).isHeldByCurrentThread());
		QfsConcurrency.releaseLocks(locks);
		assertFalse(locks.get(0).isLocked() || locks.get(1).isLocked());
		holder.join();
	}
}
