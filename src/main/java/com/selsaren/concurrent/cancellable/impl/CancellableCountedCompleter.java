package com.selsaren.concurrent.cancellable.impl;

import com.ixdaro.properties.PropertyRegistry;
import com.ixdaro.properties.impl.IxdaRoProperty;
import com.ixdaro.tracing.trace.ISpan;
import com.selsaren.concurrent.cancellable.ICancellableTask;
import com.selsaren.concurrent.cancellable.IInterruptor;
import com.syvirel.fwk.Registry;

import java.util.concurrent.CountedCompleter;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A cancellable version of {@link CountedCompleter}.
 *
 * <p>This tasks exposes a {@link #cancel(boolean)} method which only supports cooperative cancellation. A task can frequently check, with {@link #checkInterruption()},
 * if it should continue its work. This method also fails fast by throwing a {@link CancellationException} as soon as it is called once the task has been interrupted.
 *
 * <p> This task uses a {@link ExceptionInterruptor} for the interruption mechanism.
 *
 */
public abstract class CancellableCountedCompleter<T> extends CountedCompleter<T> implements ICancellableTask {

	private static final long serialVersionUID = 2L;

	private static final Logger LOGGER = Logger.getLogger(CancellableCountedCompleter.class.getName());

	/**
	 * Flag used to know whether to log exceptions suppressed by other more important ones, or not.
	 */
	protected static final boolean logSuppressedExceptions = PropertyRegistry.getBoolean(IxdaRoProperty.LOG_SUPPRESSED_PROPERTY, true);

	/**
	 * Interruptor of the task. It holds the interruption state of the task. If it holds an exception then the task has to be cancelled.
	 */
	protected final ExceptionInterruptor interruptor;
	/**
	 * Span that will be active during the {@link #compute} execution.
	 */
	protected final ISpan span = Registry.create(ISpan.class);

	/**
	 * Creates an instance of {@link CancellableCountedCompleter} as the child of another {@link CountedCompleter}.
	 * <p>
	 * If {@code parent} is a {@link CancellableCountedCompleter} then the parent's {@link ExceptionInterruptor interruptor} will be shared with this new instance.
	 * Otherwise, a new interruptor is created.
	 *
	 * @param parent the parent completer
	 */
	public CancellableCountedCompleter(CountedCompleter<?> parent) {
		// retrieveInterruptor runs before the delegated constructor, so a child of a
		// CancellableCountedCompleter shares its parent's ExceptionInterruptor. The first error
		// recorded anywhere in that tree then stops every task in it.
		this(parent, retrieveInterruptor(parent));
	}

	/**
	 * Creates an instance of {@link CancellableCountedCompleter} given an {@link IInterruptor}.
	 * If the provided interruptor is not an instance of {@link ExceptionInterruptor}, another instance will be used instead.
	 *
	 * @param parent the task's parent
	 * @param interruptor the interruptor to use
	 */
	protected CancellableCountedCompleter(CountedCompleter<?> parent, IInterruptor interruptor) {
		super(parent);
		// Any other interruptor, null included, is replaced by a fresh ExceptionInterruptor. The
		// field is therefore never null, but cancelling the given interruptor then has no effect
		// on this task.
		this.interruptor = interruptor instanceof ExceptionInterruptor
			? (ExceptionInterruptor) interruptor
			: new ExceptionInterruptor();
	}

	/**
	 * Creates an instance of {@link CancellableCountedCompleter} as a root task, i.e. without parent.
	 *
	 * @param interruptor the task's interruptor
	 * @see #CancellableCountedCompleter(CountedCompleter, IInterruptor)
	 */
	protected CancellableCountedCompleter(IInterruptor interruptor) {
		this(null, interruptor);
	}

	/**
	 * Retrieves the interruptor to use from the current {@code parent}.
	 * <p> If the given {@code parent} is a {@link CancellableCountedCompleter}, then its interruptor will be returned. Otherwise, a new {@link ExceptionInterruptor} will be
	 * created and returned.
	 *
	 * @param parent the given parent
	 * @return the parent's interruptor
	 */
	protected static ExceptionInterruptor retrieveInterruptor(CountedCompleter<?> parent) {
		// A null parent fails the instanceof test, so root tasks always get their own interruptor.
		if (parent instanceof CancellableCountedCompleter<?>) {
			return ((CancellableCountedCompleter<?>) parent).interruptor;
		} else {
			return new ExceptionInterruptor();
		}
	}

	/**
	 * Method to override instead of {@link #compute()}.
	 *
	 * <p> All its implementations need to implement the same interruption mechanism as {@link #compute()}, using {@link #checkInterruption()} or
	 * {@link IInterruptor#isInterrupted()} in order to stop as fast as possible when the computation is cancelled.
	 *
	 * @throws Throwable if one occurs
	 */
	protected abstract void computeSafely() throws Throwable;

	/**
	 * Cleanup method invoked after {@link #computeSafely()}, that is always executed, even if an exception is thrown.
	 *
	 * <p> Subclasses implement it to perform some cleanup in a {@code finally} behaviour.
	 *
	 * @param error exception thrown by {@link #computeSafely()} or null if no exception was thrown
	 */
	protected abstract void afterCompute(Throwable error);

	/**
	 * Executes the task body. By default, calls {@link #computeSafely()}.
	 *
	 * @throws Throwable if one occurs
	 */
	protected void execSafely() throws Throwable {
		computeSafely();
	}

	/**
	 * Invoked after {@link #execSafely()}. By default, calls {@link #afterCompute(Throwable)}.
	 *
	 * @param error exception thrown during the execution, or null
	 */
	protected void afterExec(Throwable error) {
		afterCompute(error);
	}

	/**
	 * Overrides {@link CountedCompleter#compute()} to distinguish the case when the task stops due to some interruption.
	 *
	 * <p> See {@link #computeSafely()} and {@link #onCancelledComputation(Throwable)} for more information.
	 */
	@Override
	public final void compute() {
		Throwable error = null;
		boolean isRegularComputation = false;
		// Register the task as the current task
		final ICancellableTask prevTask = pushExecutionContext();
		try {
			// Start only if the task is not already cancelled
			isRegularComputation = interruptor.get() == null;
			if (isRegularComputation) {
				span.start(this);
				execSafely();
			} else {
				onCancelledComputation(interruptor.get());
			}
		} catch (final Throwable ex) {
			error = ex;
			// Recording the error in the shared interruptor makes every other task of the tree
			// stop at its next interruption check.
			handleException(ex);
		} finally {
			try {
				// Runs whether the body ran, was skipped or threw. For a skipped task, error stays
				// null unless onCancelledComputation itself threw.
				afterExec(error);
			} catch (final Throwable ex) {
				// An exception from afterExec is handled too, but it only becomes the recorded
				// error if none was set before.
				handleException(ex);
			} finally {
				// Remove the task as the current one
				popExecutionContext(prevTask);
				// The span is started only on the regular path, so it is stopped only there. It is
				// stopped after afterExec so that cleanup is covered by the span.
				if (isRegularComputation) {
					// stop span at the very end, even after afterExec
					span.stop();
				}
			}
		}
	}

	/**
	 * Invoked when an exception occurs during task execution. Default implementation records it in the interruptor if none is set yet,
	 * then calls {@link #onSuppressedException(Throwable)}.
	 *
	 * @param ex The handled {@link Throwable}.
	 */
	protected void handleException(final Throwable ex) {
		// Only the first error is kept in the interruptor. Every error, the first one included,
		// still goes to onSuppressedException.
		interruptor.compareAndSet(null, ex);
		onSuppressedException(ex);
	}

	/**
	 * Invoked when {@link #computeSafely()} was not executed because the computation is already cancelled.
	 *
	 * @param cause the cause of the cancellation
	 */
	protected void onCancelledComputation(Throwable cause) {
		// for optional override
	}

	/**
	 * Tries to cancel the computation.
	 */
	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		// Cooperative only: mayInterruptIfRunning is ignored and no thread is interrupted, so a
		// running task stops at its next checkInterruption. ExceptionInterruptor.interrupt always
		// returns true.
		return interruptor.interrupt();
	}

	public void cancel(Throwable cause) {
		// Records cause only when no error is set yet. A later checkInterruption then throws this
		// cause instead of a CancellationException.
		interruptor.compareAndSet(null, cause);
	}

	/**
	 * Checks if the task is interrupted and throws an exception if it is.
	 *
	 * @throws Throwable if the interruptor is already raised, presumably a {@link CancellationException}
	 *
	 */
	@SuppressWarnings("squid:S00109")
	public void checkInterruption() throws Throwable {
		this.interruptor.checkInterruption();
	}

	/**
	 * Overrides the standard one to distinguish a regular completion from a completion after an error.
	 *
	 * <p> When the interruptor holds no error, {@link #onRegularCompletion(CountedCompleter)} is called. If it fails, the exception is handled and, unless the
	 * completer of this task is a {@link CancellableCountedCompleter}, this task completes exceptionally.
	 *
	 * <p> Otherwise, {@link #performExceptionalCompletion(Throwable, CountedCompleter)} is called with the recorded error.
	 */
	@Override
	public final void onCompletion(final CountedCompleter<?> caller) {
		// The interruptor is shared, so an error raised by any task of the tree, not only this
		// one, leads to exceptional completion here.
		final Throwable error = interruptor.get();
		if (error == null) {
			// set context
			final ICancellableTask prevTask = pushExecutionContext();
			try {
				onRegularCompletion(caller);
			} catch (final Throwable ex) {
				// A failing onRegularCompletion is recorded like any other error.
				// interruptor.get() below may return an earlier error rather than ex.
				handleException(ex); // This should only be a last-resort
				// Only complete exceptionally if our parent is not a CancellableCountedCompleter
				if (!(getCompleter() instanceof CancellableCountedCompleter)) {
					// we are the root task: complete exceptionally with the recorded exception
					completeExceptionally(interruptor.get());
				}
			} finally {
				// reset context
				popExecutionContext(prevTask);
			}
		} else {
			performExceptionalCompletion(error, caller);
		}
	}

	/**
	 * Performs the exceptional completion of the task.
	 *
	 * <p>Calls {@link CountedCompleter#completeExceptionally} with the given {@code error} if the parent is not a {@link CancellableCountedCompleter}.
	 * Otherwise, calls {@link #onExceptionalCompletion(Throwable, CountedCompleter)}.
	 *
	 * @param error the error that interrupted the task, must not be null
	 * @param caller forwarded as arguments to
	 *               {@link #onExceptionalCompletion(Throwable, CountedCompleter)}
	 */
	protected void performExceptionalCompletion(final Throwable error, final CountedCompleter<?> caller) {
		assert error != null : "Exception should not be null there!";
		// Only complete exceptionally if our parent is not a CancellableCountedCompleter
		if (getCompleter() instanceof CancellableCountedCompleter) {
			onExceptionalCompletion(error, caller);
		} else {
			completeExceptionally(error);
		}
	}

	/**
	 * @return the interruptor of this task.
	 */
	@Override
	public ExceptionInterruptor getInterruptor() {
		return interruptor;
	}

	/**
	 * Sets this task as the {@link CancellationUtils#getCurrentTask() current one}. This method returns the previous current task.
	 * <p>
	 * Calling this method requires to call {@link #popExecutionContext(ICancellableTask)} in a safe manner.
	 *
	 * @return the previous current task, or {@code null} if there wasn't any.
	 *
	 * @see #popExecutionContext(ICancellableTask)
	 */
	protected ICancellableTask pushExecutionContext() {
		// The previous task is returned so that a task run nested on the same thread can restore
		// the outer one when it finishes.
		final ICancellableTask prev = CancellationUtils.getCurrentTask();
		CancellationUtils.setCurrentTask(this);
		return prev;
	}

	/**
	 * Sets the given task as the {@link CancellationUtils#getCurrentTask() current one}.
	 * <p>
	 * This method is usually called in {@code finally} block after {@link #pushExecutionContext()} has been called once.
	 *
	 * @param prevTask the task to set as current one.
	 */
	protected void popExecutionContext(final ICancellableTask prevTask) {
		CancellationUtils.setCurrentTask(prevTask);
	}

	/**
	 * Method called on completion when the interruptor holds no error.
	 *
	 * <p>Delegates to {@link CountedCompleter#onCompletion(CountedCompleter)}.
	 *
	 * <p> Can be overriden in order to change this default behaviour.
	 *
	 * @param caller task whose execution finished, either this task, or one of its subtask
	 * @throws Throwable thrown exception from the default behaviour or the overriden one
	 */
	protected void onRegularCompletion(final CountedCompleter<?> caller) throws Throwable {
		super.onCompletion(caller);
	}

	/**
	 * Method called with an exception handled by this task. Logs it if {@link #logSuppressedExceptions} is set.
	 *
	 * @param ex Suppressed exception.
	 */
	protected void onSuppressedException(final Throwable ex) {
		if (logSuppressedExceptions) {
			LOGGER.log(Level.WARNING, "Encountered a suppressed exception while executing a CountedCompleter: " + this, ex);
		}
	}

	/**
	 * If the task is not done yet, completes it quietly and returns {@code false}. Otherwise, delegates to
	 * {@link CountedCompleter#onExceptionalCompletion(Throwable, CountedCompleter)}.
	 *
	 * @param ex Original exception
	 * @param caller Task whose execution finished, either our own task or one of its subtask. Forwarded to
	 *               {@link #onExceptionalCompletion}.
	 * @return {@code false} if the task was not done, otherwise the result of {@code onExceptionalCompletion}
	 */
	protected boolean completeExceptionallyIfNeeded(final Throwable ex, final CountedCompleter<?> caller) {
		// Completes without a result and returns false, which tells CountedCompleter not to
		// propagate the exception to the completer.
		if (!isDone()) {
			quietlyComplete();
			return false;
		}

		return super.onExceptionalCompletion(ex, caller);
	}
}
