/*
 * Checks an ILatch created by the registry: increments count up, shutdown forbids further
 * increments, and the decrement that reaches zero after shutdown runs the completion once and
 * wakes every thread blocked in awaitCompletion.
 */
package com.selsaren.util.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsaren.util.ILatch;
import com.syvirel.fwk.Registry;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class LatchTest {

	@Test
	void completesOnceAfterShutdownAndLastDecrement() throws InterruptedException {
		final ILatch latch = Registry.create(ILatch.class);
		final AtomicInteger completions = new AtomicInteger();
		// Counts how often the completion runs, so the test can show it runs once and no more.
		latch.setCompletion(completions::incrementAndGet);
		assertEquals(1, latch.increment());
		assertEquals(2, latch.increment());
		latch.shutdown();
		assertThrows(IllegalStateException.class, latch::increment);
		assertFalse(latch.isCompleted());

		// Every waiter is woken, not only one.
		final Thread[] waiters = { new Thread(latch::awaitCompletion), new Thread(latch::awaitCompletion) };
		for (Thread waiter : waiters) {
			waiter.start();
			// Each waiter gets up to about 5 seconds to block before the next one starts, so both
			// are waiting when the count drops.
			for (int i = 0; i < 5000 && waiter.getState() != Thread.State.WAITING; i++) {
				Thread.sleep(1);
			}
		}
		assertEquals(1, latch.decrement());
		// A count of 1 is not yet zero, so the completion has not run.
		assertEquals(0, completions.get());
		assertEquals(0, latch.decrement());
		for (Thread waiter : waiters) {
			waiter.join(5000);
			assertFalse(waiter.isAlive());
		}
		assertTrue(latch.isCompleted());
		assertEquals(1, completions.get());
		assertThrows(IllegalStateException.class, latch::decrement);
		// Awaiting a latch that has already completed returns at once and does not run the
		// completion again.
		latch.awaitCompletion();
		assertEquals(1, completions.get());
	}
}
