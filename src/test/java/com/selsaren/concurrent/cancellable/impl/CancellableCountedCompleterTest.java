/*
 * Builds a tree of four leaves under a CancellableCountedCompleter root to check two things.
 * First, the failure of leaf 2 stops the leaves after it and reaches the caller of invoke. Second,
 * cancelling with a cause keeps the first cause, which a child's checkInterruption then throws.
 */
package com.selsaren.concurrent.cancellable.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountedCompleter;
import java.util.concurrent.ForkJoinPool;

import org.junit.jupiter.api.Test;

class CancellableCountedCompleterTest {

	/** Runs its leaves one after the other; leaf 2 fails. */
	static class Task extends CancellableCountedCompleter<Void> {
		private static final long serialVersionUID = 1L;
		final int id;
		final List<Integer> ran;

		Task(CountedCompleter<?> parent, int id, List<Integer> ran) {
			super(parent);
			this.id = id;
			this.ran = ran;
		}

		@Override
		protected void computeSafely() throws Throwable {
			if (id < 0) {
				// Each of the four leaves calls tryComplete in afterCompute, which counts down
				// this pending count.
				setPendingCount(4);
				for (int i = 0; i < 4; i++) {
					// The leaves are computed directly, one after the other on this thread, so ran
					// records them in order.
					new Task(this, i, ran).compute();
				}
			} else {
				// Leaf 3 throws here, because the failure of leaf 2 has already stopped the tree,
				// so 3 never reaches ran.
				checkInterruption();
				ran.add(id);
				if (id == 2) {
					throw new IllegalArgumentException("leaf2");
				}
			}
		}

		@Override
		protected void afterCompute(Throwable error) {
			tryComplete();
		}
	}

	@Test
	void firstErrorStopsTheTreeAndCancelThrowsTheCause() throws Throwable {
		final List<Integer> ran = new CopyOnWriteArrayList<>();
		final Task root = new Task(null, -1, ran);
		// A single thread makes the order of the leaves fixed.
		final ForkJoinPool pool = new ForkJoinPool(1);
		try {
			final IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> pool.invoke(root));
			assertTrue(String.valueOf(e).contains("leaf2"));
		} finally {
			pool.shutdownNow();
		}
		assertEquals(List.of(0, 1, 2), ran);
		assertTrue(root.isCompletedAbnormally());

		final Task other = new Task(null, -1, ran);
		final Task child = new Task(other, 0, ran);
		final IllegalStateException stop = new IllegalStateException("stop");
		other.cancel(stop);
		// The second cancel does not replace the first cause; the child still throws "stop".
		other.cancel(new IllegalStateException("later"));
		assertSame(stop, assertThrows(IllegalStateException.class, child::checkInterruption));
		assertTrue(other.cancel(true));
	}
}
