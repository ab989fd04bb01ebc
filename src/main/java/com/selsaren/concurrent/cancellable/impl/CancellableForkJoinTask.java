package com.selsaren.concurrent.cancellable.impl;

import com.ixdaro.tracing.trace.ISpan;
import com.selsaren.concurrent.cancellable.ICancellableTask;
import com.selsaren.concurrent.cancellable.IInterruptor;
import com.selsaren.util.impl.UnsafeUtil;
import com.syvirel.fwk.Registry;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ForkJoinTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base class for cancellable fork-join tasks such as {@link CancellableRecursiveAction}.
 *
 * @param <T> the type of the result of the task.
 */
public abstract class CancellableForkJoinTask<T> extends ForkJoinTask<T> implements ICancellableTask {

	private static final long serialVersionUID = 1L;

	/** Object that determines if the task is interrupted or not */
	protected final IInterruptor interruptor;

	/** Span that will be active during the {@link #exec} and {@link #executeTask()} execution. */
	protected final ISpan span = Registry.create(ISpan.class);

	/** Reference to previous task in this new task's hierarchy */
	protected ICancellableTask previousTask;

	/**
	 * Constructs a new task. If a task is already running in the context of this one and has an interruptor, it
	 * will be used rather than using a new one.
	 */
	public CancellableForkJoinTask() {
		this(new BooleanInterruptor());
	}

	/**
	 * Constructs a new task using either the provided {@code interruptor} or the one of the current task context if provided.
	 *
	 * @param interruptor the interruptor, will be used only if no task is running in the same context.
	 */
	public CancellableForkJoinTask(final IInterruptor interruptor) {
		// A task created while another one runs on this thread takes that task's interruptor and
		// ignores the argument, so cancelling the running task also cancels it.
		final ICancellableTask parentTask = CancellationUtils.getCurrentTask();

		if (parentTask == null) {
			this.interruptor = interruptor;
		} else {
			this.interruptor = parentTask.getInterruptor();
		}
	}

	/**
	 * Constructs a new task that will be cancelled after a certain amount of time.
	 *
	 * @param timeout the amount of time
	 * @param unit    the unit of time
	 */
	public CancellableForkJoinTask(final long timeout, final TimeUnit unit) {
		// The deadline is absolute wall-clock time. For example, 2 SECONDS created at time T
		// expires at T + 2000 ms. This constructor does not look at the current task.
		interruptor = new TimedInterruptor(System.currentTimeMillis() + unit.toMillis(timeout));
	}

	/**
	 * If the task is not interrupted, starts the {@link #span}, registers this task as the current one and calls {@link #executeTask()}.
	 * The context is popped and the span stopped afterwards, even if an exception is thrown.
	 * <p>
	 * If the task is interrupted, it is cancelled instead.
	 */
	@Override
	protected final boolean exec() {
		// Interruption is checked only once here. Any later interruption is seen only through
		// checkInterruption inside executeTask.
		if (!interruptor.isInterrupted()) {
			span.start(this);
			// The context is pushed after the span starts and popped before it stops, so the span
			// covers the whole time this task is current.
			pushExecutionContext();
			try {
				return executeTask();
			} finally {
				// Even if an exception is thrown in executeTask()
				// the context must be popped as well
				popExecutionContext();
				span.stop();
			}
		} else {
			// cancel through ForkJoinTask without touching the interruptor
			super.cancel(false);
			// Returning true tells ForkJoinTask that exec is finished, so the cancelled state set
			// just above is kept.
			return true;
		}
	}

	/**
	 * {@link #exec()} forwards its call when the {@link IInterruptor} is not interrupted. This method is the one that is overriden to perform the calculations.
	 * <p>
	 * Implementations should not {@link #pushExecutionContext() push}/{@link #popExecutionContext() pop} the task context themselves.
	 *
	 * @return {@code true} if this task is known to have completed normally
	 */
	protected abstract boolean executeTask();

	/**
	 * Calls to {@link CancellationUtils#setCurrentTask(ICancellableTask) setCurrentTask(this)} while saving the previous one to {@link #previousTask}.
	 * <p>
	 * Should be called at the beginning of the execution of the task.
	 */
	protected void pushExecutionContext() {
		previousTask = CancellationUtils.getCurrentTask();
		CancellationUtils.setCurrentTask(this);
	}

	/**
	 * Resets the current task to the one saved in {@link #previousTask} and clears {@link #previousTask}.
	 * <p>
	 * Should be called at the end of the execution of the task.
	 */
	protected void popExecutionContext() {
		CancellationUtils.setCurrentTask(previousTask);
		// Clearing the field keeps a finished task from holding a reference to the previous task.
		previousTask = null;
	}

	/**
	 * Tries to cancel the execution with the attached {@link IInterruptor}.
	 */
	@Override
	public boolean cancel(final boolean mayInterruptIfRunning) {
		if (mayInterruptIfRunning) {
			// The interruptor may be shared with the parent and siblings, so this stops all of
			// them. super.cancel only marks this task.
			interruptor.interrupt();
		}
		return super.cancel(mayInterruptIfRunning);
	}

	/**
	 * Checks if the interruptor has been interrupted and throws a {@link CancellationException} if it is.
	 */
	public void checkInterruption() throws CancellationException {
		interruptor.checkInterruption();
	}

	/**
	 * @return the interruptor attached to this task.
	 */
	@Override
	public IInterruptor getInterruptor() {
		return interruptor;
	}

	/**
	 * An atomic boolean which implements an {@link IInterruptor}.
	 */
	public static class BooleanInterruptor extends AtomicBoolean implements IInterruptor {

		private static final long serialVersionUID = 2L;

		@Override
		public void checkInterruption() throws CancellationException {
			if (get()) {
				throw new CancellationException();
			}
		}

		@Override
		public boolean interrupt() {
			// Only the first call returns true, and later calls return false.
			return compareAndSet(false, true);
		}

		@Override
		public boolean isInterrupted() {
			return get();
		}
	}

	/**
	 * An interruptor that is interrupted after a certain date.
	 *
	 */
	public static class TimedInterruptor extends BooleanInterruptor {

		private static final long serialVersionUID = 1L;

		/** The time after which the task will be considered as interrupted */
		protected final long interruptionTime;

		/**
		 * Constructor.
		 *
		 * @param interruptionTime the time after which the task will be considered as interrupted
		 */
		public TimedInterruptor(final long interruptionTime) {
			this.interruptionTime = interruptionTime;
		}

		@Override
		public void checkInterruption() throws CancellationException {
			if (get()) {
				throw new CancellationException();
			} else if (System.currentTimeMillis() >= interruptionTime) {
				// TimeoutException is checked and not declared here, so it goes through
				// UnsafeUtil.throwException instead of a plain throw.
				UnsafeUtil.throwException(new TimeoutException());
			}
		}

		@Override
		public boolean isInterrupted() {
			// No flag is set when the deadline passes. The clock is read on every call, and
			// interrupt() still works before the deadline.
			return get() || System.currentTimeMillis() >= interruptionTime;
		}

	}

}
