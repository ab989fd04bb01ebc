/*
 * Checks a queue with many producers and at most one consumer at a time. Four threads offer
 * disjoint number ranges, then one tryConsume drains them all while a nested consumer is refused
 * with -1. Later steps check that a refused item and those behind it stay queued, and that forEach
 * survives the consumer removing nodes under it.
 */
package com.selsaren.concurrent.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsaren.concurrent.impl.SingleConsumerQueue.IConsumerProcedure;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class SingleConsumerQueueTest {

	/**
	 * Adapts a predicate into a consumer procedure: the predicate's result says whether the item
	 * was taken, and complete does nothing.
	 */
	static IConsumerProcedure<Integer> procedure(Predicate<Integer> consume) {
		return new IConsumerProcedure<Integer>() {
			@Override
			public boolean consume(Integer n) {
				return consume.test(n);
			}

			@Override
			public void complete() {
			}
		};
	}

	@Test
	void offersFromSeveralThreadsOneConsumerAndRefusedItemStays() throws InterruptedException {
		final SingleConsumerQueue<Integer> queue = new SingleConsumerQueue<>();
		final Thread[] producers = new Thread[4];
		for (int p = 0; p < producers.length; p++) {
			// Each producer offers base + 0 to base + 499; with base = p * 1000 the ranges never
			// overlap, so n / 1000 gives back the producer, as 2,345 / 1000 = 2.
			final int base = p * 1000;
			producers[p] = new Thread(() -> {
				for (int i = 0; i < 500; i++) {
					queue.offer(base + i);
				}
			});
			producers[p].start();
		}
		// All producers are joined before consuming, so all 2,000 items are in the queue when
		// tryConsume starts.
		for (Thread producer : producers) {
			producer.join();
		}

		final List<Integer> consumed = new ArrayList<>();
		final int[] nested = new int[1];
		// tryConsume returns the number of items taken: 4 producers * 500 = 2,000. add always
		// returns true, so no item is refused.
		assertEquals(2000, queue.tryConsume(procedure(n -> {
			if (consumed.isEmpty()) {
				// The consumer in place keeps any other one out.
				nested[0] = queue.tryConsume(procedure(m -> true));
			}
			return consumed.add(n);
		})));
		// The nested call ran while the outer consumer was still in place and returned -1 instead
		// of a count.
		assertEquals(-1, nested[0]);
		assertTrue(queue.isEmpty());
		for (int p = 0; p < producers.length; p++) {
			final int base = p * 1000;
			// Each producer's items keep their order.
			assertEquals(IntStream.range(base, base + 500).boxed().toList(), consumed.stream().filter(n -> n / 1000 == base / 1000).toList());
		}

		queue.offer(1);
		queue.offer(2);
		queue.offer(3);
		// The predicate refuses 2, so only 1 is taken and the count is 1; 2 and 3 are left in
		// order.
		assertEquals(1, queue.tryConsume(procedure(n -> n != 2)));
		assertEquals("[2, 3]", queue.toString());
		// A second consumer takes both remaining items, 2 and 3.
		assertEquals(2, queue.tryConsume(procedure(n -> true)));
		assertTrue(queue.isEmpty());

		// A walk that reaches a node the consumer removed meanwhile goes on from head.
		queue.offer(4);
		queue.offer(5);
		queue.offer(6);
		final List<Integer> walked = new ArrayList<>();
		// On item 4 the callback drains 4, 5 and 6 and offers 7, so the walk is running over nodes
		// that are no longer queued.
		queue.forEach(n -> {
			if (walked.add(n) && n == 4) {
				queue.tryConsume(procedure(m -> true));
				queue.offer(7);
			}
			// Fails as soon as ten items are walked, so a walk that keeps looping ends the test
			// instead of hanging.
			assertTrue(walked.size() < 10);
		});
		assertEquals(List.of(4, 5, 7), walked);
	}
}
