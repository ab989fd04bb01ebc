package com.selsaren.concurrent.impl;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.selsaren.concurrent.cancellable.impl.ExceptionInterruptor;

import java.util.Objects;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class to go through a list of {@link SharedTask} in a recursively parallelized format.<br>
 * It allows the whole calling and setting to be done asynchronously (mostly);
 * <p>
 * The first error raised by a task interrupts the whole queue.
 *
 * @param <T> The type of the contributed data. {@code Void} if in doubt.
 */
public class SharedTaskQueue<T> {
	/** The fork-join pool used in the execution of the {@link #submit(SharedTask) submitted} tasks */
	protected final ForkJoinPool pool;
	/** Task stack. */
	protected final ConcurrentStack<StackedTask<T>> tasks;
	/** Number of tasks that are either pending execution or currently executing. */
	protected final AtomicInteger pendingCount;
	protected T result;
	/** Sync object. */
	protected final Object resultLock = new Object();

	/** Object used to signal that the listening caller can go on. */
	protected final Object finishedNotifier = new Object();

	/** The stores the possible information on if the distributed task should be interrupted early (and why) */
	protected final ExceptionInterruptor interruptor;

	public SharedTaskQueue(ForkJoinPool pool) {
		this.pendingCount = new AtomicInteger(0);
		this.tasks = new ConcurrentStack<>();
		this.interruptor = new ExceptionInterruptor();
		Objects.requireNonNull(pool, "Need to provide a ForkJoinPool.");
		this.pool = pool;
	}

	public void submit(SharedTask<T> t) {
		if (this.interruptor.isInterrupted()) {
			// If we need to be interrupted, don't submit new task
			return;
		}

		// Counted before it is pushed, so a finishing task cannot see the count reach 0 while this
		// task is still queued.
		this.pendingCount.incrementAndGet();
		this.tasks.push(new StackedTask<>(t));

		if (this.interruptor.isInterrupted()) {
			// The queue can be interrupted before the previous task is added, and the queue is empty.
			// In that case, the `tasks` list must be emptied
			while (this.tasks.pop() != null) {
				/* Flush list. */
			}
		} else {
			notifyNewTask();
		}
	}

	/**
	 * Blocks this thread until task {@link #pendingCount pending count} is 0. Forks existing tasks along the way.
	 *
	 * @throws IxdaRoRuntimeException if the thread is interrupted
	 * @see #fork()
	 */
	public void join() {
		while (!this.interruptor.isInterrupted() && this.pendingCount.get() > 0) {
			while (!this.tasks.isEmpty()) {
				StackedTask<?> head = this.tasks.pop();
				if (head != null) {
					// Inside the pool the caller runs tasks itself; outside it, the tasks are
					// handed to the pool.
					if (ForkJoinTask.getPool() == this.pool) {
						// exec() runs a task only once, so tasks already forked or run elsewhere
						// are skipped here.
						head.task.exec();
					} else {
						this.pool.submit(head.task);
					}
				}
			}
			// At this point, either there's no task left, or the query is cancelled, or the processing is finished.
			if (!this.interruptor.isInterrupted() && this.pendingCount.get() > 0) // If cancelled, don't await new task
			{
				// A pool worker waits for new tasks it can help with; an external thread only
				// waits for completion or cancellation.
				if (ForkJoinTask.getPool() == this.pool) {
					awaitNewTask();
				} else {
					awaitFinished();
				}
			}

		}
		// Rethrows the first recorded error, if any, once the loop ends.
		this.interruptor.checkInterruption();
	}

	/**
	 * Signals this {@link SharedTaskQueue} that a new task has been pushed, using {@link Object#notify notify}
	 * @see #awaitNewTask()
	 */
	protected void notifyNewTask() {
		synchronized (this.tasks) {
			// Each pushed task wakes at most one waiting worker.
			this.tasks.notify();
		}
	}

	/**
	 * Signals this {@link SharedTaskQueue} that the processing is considered complete,
	 * using {@link Object#notifyAll notifyAll} on {@link #tasks} and {@link #finishedNotifier}.
	 * @see #awaitNewTask()
	 */
	protected void notifyFinished() {
		synchronized (this.tasks) {
			this.tasks.notifyAll();
		}
		synchronized (this.finishedNotifier) {
			this.finishedNotifier.notifyAll();
		}
	}

	/**
	 * Waits until some {@link SharedTask} can be dequeued from {@link #tasks}
	 * @throws com.ixdaro.fwk.IxdaRoRuntimeException if the current thread is interrupted
	 * @see #notifyNewTask()
	 */
	protected void awaitNewTask() {
		synchronized (this.tasks) {
			// The conditions are checked again under the monitor so that a notification sent
			// before this point is not waited for. There is a single wait; join's loop checks
			// again afterwards.
			if (!this.interruptor.isInterrupted() && this.tasks.isEmpty() && this.pendingCount.get() > 0) {
				try {
					this.tasks.wait();
				} catch (InterruptedException e) {
					throw new IxdaRoRuntimeException(e);
				}
			}
		}
	}

	/**
	 * Waits until {@link #pendingCount the pending count} is {@code 0}, using the {@link #finishedNotifier}'s {@link Object#wait()}.
	 * @throws IxdaRoRuntimeException if the current thread is interrupted
	 * @see #notifyFinished()
	 */
	protected void awaitFinished() {
		synchronized (this.finishedNotifier) {
			if (!this.interruptor.isInterrupted() && this.tasks.isEmpty() && this.pendingCount.get() > 0) {
				try {
					this.finishedNotifier.wait();
				} catch (InterruptedException e) {
					throw new IxdaRoRuntimeException(e);
				}
			}
		}
	}

	/** Forks the latest enqueued task, or does nothing if one thread already did.
	 * Call to {@link #join()} after that. */
	public void fork() {
		// The head is read, not popped: the task stays on the stack, and join may pop it later,
		// where exec() skips it if it already ran.
		StackedTask<T> head = this.tasks.head;
		if (head != null && head.task.forked.compareAndSet(false, true)) {
			if (ForkJoinTask.getPool() == this.pool) {
				head.task.fork();
			} else {
				this.pool.submit(head.task);
			}
		}
	}

	public void invoke() {
		join();
	}

	public T getRawResult() {
		return this.result;
	}

	public void setRawResult(T result) {
		this.result = result;
	}

	/**
	 * Cancels the task with the input error, or adds it as suppressed if this {@link SharedTaskQueue} is already interrupted.<br>
	 *
	 * @param t The error to send.
	 */
	protected void cancel(Throwable t) {
		// Set the interruption, or add the suppressed exception
		if (!this.interruptor.compareAndSet(null, t)) {
			this.interruptor.get()
					.addSuppressed(t);
		}

		// Notify pending calls to the fork task
		notifyFinished();

		// Empty the tasks that have not been executed yet
		while (this.tasks.pop() != null) {
			// Clear the list
		}
	}

	/**
	 * Codes a task using the {@link SharedTaskQueue} machinery.
	 *
	 * We only allow the task to be executed once, and when done, clear the list.
	 *
	 * @param <U> The type of result.
	 */
	public abstract static class SharedTask<U> extends ForkJoinTask<U> {
		protected final AtomicBoolean executing = new AtomicBoolean(false);
		protected final AtomicBoolean forked = new AtomicBoolean(false);
		protected final SharedTaskQueue<U> sharedQueue;

		protected SharedTask(SharedTaskQueue<U> sharedQueue) {
			this.sharedQueue = sharedQueue;
		}

		@Override
		public U getRawResult() {
			return null;
		}

		@Override
		protected void setRawResult(U value) {
		}

		/**
		 * Where the computation should be implemented.
		 */
		protected abstract void execute();

		@Override
		public final boolean exec() {
			// Only the first caller runs the task, whether it came from join, fork or a pool
			// submission.
			if (this.executing.compareAndSet(false, true) && !isInterrupted()) {
				try {
					execute();
				} catch (final Throwable t) { // In case of exception, terminate and report.
					// pendingCount is not decremented on failure; waiters rely on the interruption
					// to leave.
					this.sharedQueue.cancel(t);
					return true;
				}
				// Last pending task: wake up the waiters and clear the already executed tasks
				if (!isInterrupted() && this.sharedQueue.pendingCount.decrementAndGet() == 0) {
					this.sharedQueue.notifyFinished();

					SharedTaskQueue<U>.StackedTask<U> head;
					while ((head = this.sharedQueue.tasks.pop()) != null) {
						// At count 0, every node still stacked must belong to a task that already
						// ran.
						assert head.task.executing.get();
					}
				}
			}
			return true;
		}

		/**
		 * Submits a {@link SharedTask} to the shared queue and forks it.<br>
		 *
		 * @param task The task to execute in parallel.
		 * @see SharedTaskQueue#fork()
		 */
		protected void submitAndFork(SharedTask<U> task) {
			this.sharedQueue.submit(task);
			// submit drops the task if the queue is interrupted; the forked flag keeps fork() and
			// this call from both forking it.
			if (task.forked.compareAndSet(false, true) && !isInterrupted()) {
				task.fork();
			}
		}

		public boolean isInterrupted() {
			return this.sharedQueue.interruptor.isInterrupted();
		}
	}

	/**
	 * Basic node for the inner representation of the {@link SharedTask} tasks.
	 * @param <S> The type of the contributed result.
	 */
	protected class StackedTask<S extends T> extends ConcurrentStack.ANode<StackedTask<S>> {
		/** The task to dequeue and execute. */
		final SharedTask<?> task;

		protected StackedTask(SharedTask<T> task) {
			this.task = task;
		}
	}
}
