/*
 * Queues accepted items and drains them in batches in a single background CountedCompleter task
 * attached to the parent completer. The consumeTask field is a claim slot set by compare-and-swap,
 * so at most one task drains the queue at a time, calling process for each item. count tracks
 * queued items and starts a task once it reaches batchSize. complete() starts a final drain; the
 * task that then finds the slot empty keeps it and calls tryComplete.
 */
package com.selsaren.util.impl;

import com.selsaren.concurrent.impl.SingleConsumerQueue;
import com.selsaren.concurrent.impl.SingleConsumerQueue.INode;
import com.selsaren.concurrent.impl.SingleConsumerQueue.INodeConsumerProcedure;

import java.util.concurrent.CountedCompleter;
import java.util.concurrent.ForkJoinTask;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

/**
 * Consumer queuing the accepted items and processing them by batches in a background task.
 */
public abstract class AAsyncConsumer<T> implements Consumer<T> {
	
	/**
	 * Offset of the consumeTask field, used by compareAndSwapTask to swap it atomically; if it
	 * cannot be found, class loading fails with an Error.
	 */
	private static final long TASK_OFFSET;
	static {
		try {
			TASK_OFFSET = UnsafeUtil.getFieldOffset(AAsyncConsumer.class, "consumeTask");
		} catch(Exception e) {
			throw new Error(e);
		}
	}
	
	
	protected final CountedCompleter<?> parent;
	protected final SingleConsumerQueue<T> queue = new SingleConsumerQueue<>();
	protected final ConsumerProcedure consumerProcedure = new ConsumerProcedure();
	protected final int batchSize;
	protected volatile ForkJoinTask<?> consumeTask;
	/**
	 * Items offered but not yet subtracted by a drain; with batchSize 100, the 100th accept while
	 * no task holds the slot starts one.
	 */
	protected final AtomicLong count = new AtomicLong(0);
	protected volatile boolean complete = false;
	
	protected AAsyncConsumer(CountedCompleter<?> parent, int batchSize) {
		super();
		this.parent = parent;
		this.batchSize = batchSize;
		
	}

	/**
	 * Starts a task even below batchSize, so leftover items get drained and the parent completer
	 * is completed.
	 */
	public void complete() {
		assert !complete;
		complete = true;
		if(null == consumeTask) {
			ConsumeTask t = new ConsumeTask();
			if(compareAndSwapTask(this, null, t)) {
				forkOrSubmitTask(t);
			}
		}
	}
	
	@Override
	public void accept(T item) {
		assert !complete;
		queue.offer(item);
		long queueSize = count.incrementAndGet();
		// The null check is only a quick pre-test; the compare-and-swap decides which concurrent
		// caller forks the task.
		if(queueSize >= batchSize && null == consumeTask) {
			final ForkJoinTask<?> t = new ConsumeTask();
			if(compareAndSwapTask(this, null, t)) {
				forkOrSubmitTask(t);
			}
		}
	}
	
	protected abstract void forkOrSubmitTask(ForkJoinTask<?> task);
	
	protected void process(INode<T> node) {
		process(node.getItem());
	}
	
	protected abstract void process(T item);
	
	protected final class ConsumerProcedure implements INodeConsumerProcedure<T>{

		@Override
		public boolean consume(INode<T> node) {
			process(node);
			return true;
		}

		@Override
		public void complete() {
			// Nothing to do here
		}
	}
	
	protected class ConsumeTask extends CountedCompleter<Void> {

		private static final long serialVersionUID = 50800L;

		public ConsumeTask() {
			super(parent);
		}

		/* (non-Javadoc)
		 * @see java.util.concurrent.CountedCompleter#compute()
		 */
		@Override
		public void compute() {
			do {
				ForkJoinTask<?> currentTask = consumeTask;
				// Runs only if this task already holds the slot or can claim an empty one;
				// otherwise another task drains and this one returns without completing.
				if(currentTask != this && (currentTask != null || !compareAndSwapTask(AAsyncConsumer.this, null, this))) {
					return;
				}
				try {
					int consumed = queue.tryConsume(consumerProcedure);
					count.getAndAdd(-consumed);
					// The slot is freed before the queue is checked again, so an item whose accept
					// saw a busy slot is still drained when the loop claims the slot again.
					consumeTask = null;
				} catch (Throwable t) {
					completeExceptionally(t);
					throw t;
				}
			} while(!queue.isEmpty());
			// The slot keeps this task afterwards, so any later task finds it taken and returns,
			// and tryComplete runs once.
			if(complete && compareAndSwapTask(AAsyncConsumer.this, null, this)) {
				tryComplete();
			}
		}
		

	}
	
	protected static final boolean compareAndSwapTask(AAsyncConsumer<?> o, ForkJoinTask<?> expected, ForkJoinTask<?> updated) {
		return UnsafeUtil.compareAndSwapObject(o, TASK_OFFSET, expected, updated);
	}

}
