package com.selsaren.concurrent.impl;

import com.selsaren.util.impl.UnsafeUtil;

/**
 * Lock-free stack of nodes linked through their {@link ANode#next} field.
 * <p>
 * A node must be pushed once only.
 *
 * @param <E> the type of the nodes
 */
public class ConcurrentStack<E extends ConcurrentStack.ANode<E>> {

	/** Top of the stack, null when it is empty */
	protected volatile E head;

	/**
	 * Pushes a node on top of the stack.
	 *
	 * @param node the node
	 */
	public void push(E node) {
		E h;
		do {
			h = this.head;
			node.next = h;
		} while (!casHead(this, h, node));
	}

	/**
	 * Removes the top of the stack.
	 *
	 * @return the top node, or null if the stack is empty
	 */
	public E pop() {
		E h;
		do {
			if ((h = this.head) == null) {
				return null;
			}
		} while (!casHead(this, h, h.next));
		return h;
	}

	/**
	 * @return true if the stack is empty
	 */
	public boolean isEmpty() {
		return this.head == null;
	}

	/**
	 * Memory offset of the head field.
	 */
	private static final long HEAD = UnsafeUtil.getFieldOffset(ConcurrentStack.class, "head");

	/**
	 * CAS for the head field.
	 */
	protected static final boolean casHead(ConcurrentStack<?> that, Object expected, Object updated) {
		return UnsafeUtil.compareAndSwapObject(that, HEAD, expected, updated);
	}

	/**
	 * Node of a {@link ConcurrentStack}.
	 *
	 * @param <N> the type of the node itself
	 */
	public abstract static class ANode<N> {
		/** The node below this one in the stack */
		protected N next;
	}

}
