/*
 * Checks that CancellableCountedCompleterWithChildren keeps a parent's pending count equal to its
 * children, and that printPendingCompleters dumps the tree depth first.
 */
package com.selsaren.concurrent.cancellable.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixdaro.fwk.IxdaRoRuntimeException;

import java.util.concurrent.CountedCompleter;

import org.junit.jupiter.api.Test;

class CancellableCountedCompleterWithChildrenTest {

	static class Task extends CancellableCountedCompleterWithChildren<Void> {
		private static final long serialVersionUID = 1L;
		final String name;

		Task(CountedCompleter<?> parent, String name) {
			super(parent);
			this.name = name;
		}

		@Override
		protected void computeSafely() {
		}

		@Override
		protected void afterCompute(Throwable error) {
		}

		@Override
		public String toString() {
			return name;
		}
	}

	@Test
	void pendingCountFollowsChildrenAndDumpShowsTheRemainingTree() {
		final Task root = new Task(null, "root");
		final Task c1 = new Task(root, "c1");
		final Task c2 = new Task(root, "c2");
		final Task g = new Task(c1, "g");
		root.addChild(c1);
		root.addChild(c2);
		c1.addChild(g);
		// g is a child of both c1 and c2, so the dump prints it once and refers back to it by
		// number.
		c2.addChild(g);
		assertEquals(2, root.getPendingCount());

		final String n = CancellableCountedCompleterWithChildren.NEWLINE;
		// The children are listed last-added first, so c2 comes before c1, and each completer gets
		// the next number in the walk.
		assertEquals("#0 root" + n + "\tPending count=2" + n
				+ "\t#1 c2" + n + "\t\tPending count=1" + n
				+ "\t\t#2 g" + n + "\t\t\tPending count=0" + n
				+ "\t#3 c1" + n + "\t\tPending count=1" + n
				+ "\t\t(see #2)" + n, root.printPendingCompleters());

		root.removeChild(c2);
		assertEquals(1, root.getPendingCount());
		// Removing a child that is already gone throws and leaves the count at 1.
		assertThrows(IllegalStateException.class, () -> root.removeChild(c2));
		assertEquals(1, root.getPendingCount());
		// g has no children, so its pending count is 0 and the decrement is refused.
		assertThrows(IxdaRoRuntimeException.class, () -> CancellableCountedCompleterWithChildren.safeDecrementPendingCountUnlessZero(g));
	}
}
