/*
 * Checks that AAsyncConsumer gathers accepted items into batches of the given size, runs batches
 * as fork/join tasks through forkOrSubmitTask, and after complete() finishes the remaining items
 * and completes its parent CountedCompleter, keeping the items in order.
 */
package com.selsaren.util.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountedCompleter;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinTask;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class AAsyncConsumerTest {

	@Test
	void processesInBatchesAndCompletesTheParent() throws Exception {
		final ForkJoinPool pool = new ForkJoinPool(2);
		// The parent does nothing itself and the test only waits on it, so its completion has to
		// come from the consumer.
		final CountedCompleter<Void> parent = new CountedCompleter<Void>() {
			private static final long serialVersionUID = 1L;

			@Override
			public void compute() {
			}
		};
		// A thread-safe list, since process is called on pool threads.
		final List<Integer> processed = new CopyOnWriteArrayList<>();
		final AAsyncConsumer<Integer> consumer = new AAsyncConsumer<Integer>(parent, 3) {
			@Override
			protected void forkOrSubmitTask(ForkJoinTask<?> task) {
				pool.execute(task);
			}

			@Override
			protected void process(Integer item) {
				processed.add(item);
			}
		};
		try {
			consumer.accept(1);
			consumer.accept(2);
			// Fewer items than a batch: no task is started.
			assertTrue(processed.isEmpty());
			consumer.accept(3);
			consumer.accept(4);
			// With a batch size of 3, items 1 to 3 fill one batch and item 4 is left over;
			// complete() must still get it processed.
			consumer.complete();
			parent.get(5, TimeUnit.SECONDS);
			assertEquals(List.of(1, 2, 3, 4), processed);
		} finally {
			pool.shutdownNow();
		}
	}
}
