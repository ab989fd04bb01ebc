package com.selsaren.concurrent.impl;

import com.selsaren.concurrent.locks.impl.TryLock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * Lock-free multiple producer queue with exclusive node consumers.
 *
 * @param <T> The type of the queued items.
 * @see TryLock
 * @see Node
 */
public class SingleConsumerQueue<T> extends TryLock {
	private static final long serialVersionUID = 1l;

	// Termination of a queue is done by marking these tails as their own next.
	protected volatile Node<T> head, tail;

	public interface INode<T> {
		/**
		 * The item of this Node. The item is owned by whoever called {@link #tryConsume(INodeConsumerProcedure)}.
		 *
		 * @return the item of this Node.
		 */
		T getItem();

		INode<T> getNext();
	}

	static class Node<T> extends AtomicReference<Node<T>> implements INode<T> {
		private static final long serialVersionUID = 1L;
		T item;

		public Node(T item) {
			this.item = item;
		}

		@Override
		public T getItem() {
			return item;
		}

		@Override
		public Node<T> getNext() {
			return get();
		}

		public void setNext(Node<T> n) {
			set(n);
		}

		public boolean compareAndSetNext(Node<T> expect, Node<T> update) {
			return compareAndSet(expect, update);
		}
	}

	/** Consumer procedure working on the items rather than on the nodes. */
	public interface IConsumerProcedure<T> extends INodeConsumerProcedure<T> {
		/**
		 * Return false to prevent consuming more packets.
		 *
		 * @param item The item of the next consumed Node.
		 * @return whether the item was consumed.
		 */
		boolean consume(T item);

		@Override
		default boolean consume(INode<T> n) {
			return consume(n.getItem());
		}
	}

	public interface INodeConsumerProcedure<T> {
		/**
		 * Return false to prevent consuming more packets.
		 *
		 * @param n The next consumed Node.
		 * @return whether the node was consumed.
		 */
		boolean consume(INode<T> n);

		void complete();
	}

	public SingleConsumerQueue() {
		// head is always a sentinel with a null item; queued items live in the nodes after it.
		this.head = this.tail = new Node<>(null);
	}

	public void offer(T item) {
		final Node<T> n = new Node<>(item);
		Node<T> t = this.tail, tn;
		for (;;) {
			// A producer appends only by CAS on a null next, so concurrent offers never overwrite
			// each other.
			if ((tn = t.getNext()) == null) {
				if (t.compareAndSetNext(null, n)) {
					// tail is only a hint and may lag behind; traversals follow next links from
					// it.
					this.tail = n;
					break;
				}
			} else {
				// A node linked to itself was removed by a consumer, so the walk restarts from
				// head.
				t = tn == t ? this.head : tn;
			}
		}
	}

	public boolean isEmpty() {
		return this.head.getNext() == null;
	}

	/**
	 * Try to consume some items from this queue using the given {@link INodeConsumerProcedure}.
	 *
	 * @param procedure The {@link INodeConsumerProcedure} to apply on each consumable item in this queue.
	 * @return The number of items consumed (<code>-1</code> if nothing was consumed because a consumer is already in place).
	 */
	public int tryConsume(INodeConsumerProcedure<T> procedure) {
		// Returns without taking the lock when there is nothing to consume.
		if (this.head.getNext() == null) {
			return 0;
		}
		int consumed = 0;

		// Keep consuming while the lock can be taken, until the queue is found empty
		while (tryLock()) {
			Node<T> p, n;
			if ((n = (p = this.head).getNext()) == null) {
				unlock();
				return consumed;
			}

			Node<T> pp = null;
			try {
				do {
					// A refused node is not counted and stays first in the queue, because head is
					// moved only to the last consumed node.
					if (!procedure.consume(n)) {
						procedure.complete();
						return consumed;
					}
					consumed++;
					pp = p;
					p = n;
				} while ((n = p.getNext()) != null);
				procedure.complete();
			} finally {
				// The last consumed node becomes the new sentinel and its item is cleared.
				setHead(this, p);
				// By the way, clear last consumed node to prevent GC to be blocked.
				if (pp != null) {
					// A self-link marks the node as removed, so producers and tryClear restart
					// from head.
					pp.lazySet(pp);
				}
				unlock();
			}
		}
		// -1 means the lock was never taken and nothing was consumed.
		return consumed > 0 ? consumed : -1;
	}

	protected static final <T> void setHead(SingleConsumerQueue<T> queue, Node<T> n) {
		n.item = null;
		queue.head = n;
	}

	public boolean tryClear() {
		if (this.head.getNext() == null) {
			return true;
		} else if (tryLock()) {
			try {
				if (this.head.getNext() == null) {
					return true;
				}
				// Walks from tail to the last linked node, which becomes the new sentinel.
				Node<T> t = this.tail, tp = null, tn;
				while ((tn = t.getNext()) != null) {
					if (tn == t) {
						// Can be modified concurrently, not a problem since only CAS'd nexts are considered
						t = this.head;
						tp = null;
					} else {
						tp = t;
						t = tn;
					}
				}
				// This is safe, because we know that the next item is null
				setHead(this, t);
				if (tp != null) {
					tp.lazySet(tp);
				}
				return true;
			} finally {
				unlock();
			}
		} else {
			return false;
		}
	}

	public void forEach(Consumer<T> consumer) {
		Node<T> p = this.head, n;
		while ((n = p.getNext()) != null) {
			if (n == p) {
				// A node linked to itself was removed by a consumer, so the walk goes on from head.
				p = this.head;
			} else {
				consumer.accept(n.item);
				p = n;
			}
		}
	}

	/**
	 * String representation of the queue (iterates over the queue entries, and thus is not recommended when integrity is at stake).
	 */
	@Override
	public String toString() {
		final List<T> elements = new ArrayList<>();
		this.forEach(s -> elements.add(s));
		return elements.toString();
	}
}
