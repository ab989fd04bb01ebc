/*
 * Checks the two ways LongBoundedAction covers a range. executeAll walks it sequentially in chunks
 * of the threshold. computeRange splits it by halving until pieces are small enough. When pieces
 * fail, the failures come back as one exception.
 */
package com.selsaren.concurrent.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.selsaren.concurrent.impl.LongBoundedAction.ILongBoundedActionExecutor;
import com.selsaren.concurrent.impl.LongBoundedAction.LongBoundedActionException;
import com.selsaren.util.impl.UnsafeUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RecursiveAction;

import org.junit.jupiter.api.Test;

class LongBoundedActionTest {

	static class Action extends LongBoundedAction {
		final List<String> ranges = new CopyOnWriteArrayList<>();
		final boolean fail;

		Action(long size, int threshold, boolean fail) {
			super(size, threshold);
			this.fail = fail;
		}

		@Override
		protected void execute(long from, long to) {
			ranges.add(from + "-" + to);
			if (fail) {
				throw new IllegalStateException(from + "-" + to);
			}
		}
	}

	/**
	 * The executor wraps each sub-range in a RecursiveAction whose compute calls computeRange on
	 * that sub-range.
	 */
	static final ILongBoundedActionExecutor EXECUTOR = new ILongBoundedActionExecutor() {
		@Override
		public RecursiveAction createTask(LongBoundedAction action, long from, long to) {
			return new RecursiveAction() {
				private static final long serialVersionUID = 1L;

				@Override
				protected void compute() {
					try {
						action.computeRange(EXECUTOR, from, to);
					} catch (Exception e) {
						UnsafeUtil.throwException(e);
					}
				}
			};
		}
	};

	@Test
	void chunksInOrderHalvesAndOneMergedError() throws Exception {
		final Action sequential = new Action(10, 4, false);
		// With threshold 4, the range 0 to 10 runs as 0-4, 4-8 and then the remainder 8-10.
		sequential.executeAll();
		assertEquals(List.of("0-4", "4-8", "8-10"), sequential.ranges);

		final Action split = new Action(10, 4, false);
		// The range 0-10 halves at 5, and each half halves again at 0+5/2=2 and 5+5/2=7, giving
		// pieces of 2 or 3, below the threshold of 4. The ranges are sorted because forked pieces
		// may finish in any order.
		split.computeRange(EXECUTOR, 0, 10);
		assertEquals(List.of("0-2", "2-5", "5-7", "7-10"), split.ranges.stream().sorted().toList());

		final Action failing = new Action(2, 1, true);
		// Size 2 with threshold 1 splits into 0-1 and 1-2; both fail, and both failures are
		// attached to one exception as suppressed ones, with the action field left null.
		final LongBoundedActionException e = assertThrows(LongBoundedActionException.class, () -> failing.computeRange(EXECUTOR, 0, 2));
		assertEquals(2, e.getSuppressed().length);
		assertNull(e.action);
	}
}
