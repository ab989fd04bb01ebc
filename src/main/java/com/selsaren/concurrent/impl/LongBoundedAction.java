package com.selsaren.concurrent.impl;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ForkJoinTask;

/**
 * Generic object that defines an action to execute on each part of a range ([0, size[ split in chunks of at most threshold).<br>
 * <p>
 * The range can be executed sequentially with {@link #executeAll()}, or recursively split in halves with
 * {@link #computeRange(ILongBoundedActionExecutor, long, long) computeRange}, the upper halves being forked as tasks
 * created by an {@link ILongBoundedActionExecutor}.
 * <p>
 * When both halves of a split fail, their errors are merged into a {@link LongBoundedActionException}; the call
 * covering the whole range clears the action reference of that exception.
 */
public abstract class LongBoundedAction {
	protected long size;
	protected int threshold;

	public LongBoundedAction() {
		// -1 marks size and threshold as unset; with size -1, executeAll runs nothing.
		size = threshold = -1;
	}

	public LongBoundedAction(long size, int threshold) {
		this.size = size;
		this.threshold = threshold;
	}

	/**
	 * Executes the action on sub-range [from, to[.
	 * @param from included first range index.
	 * @param to not included last range index.
	 */
	protected abstract void execute(long from, long to) throws Exception;

	/**
	 * Executes this {@link LongBoundedAction action} sequentially on the whole range, chunk by chunk.
	 *
	 * @throws Exception the first error raised by {@link #execute(long, long)}.
	 */
	public void executeAll() throws Exception {
		int thr = getThreshold();
		long size = getSize();

		// threshold must be positive or i never advances. E.g. size 10, threshold 4 gives [0,4[,
		// [4,8[, [8,10[.
		for (long i = 0; i < size; i += thr) {
			execute(i, Math.min(size, i + thr));
		}
	}

	public long getSize() {
		return this.size;
	}

	public int getThreshold() {
		return this.threshold;
	}

	/**
	 * Recursively computes the range.<br>
	 * This function generates the upper-half range task and joins it.
	 *
	 * @throws LongBoundedActionException if an error occurred during this execution and during the upper-half range one.
	 */
	public final void computeRange(ILongBoundedActionExecutor exec, long from, long to) throws Exception {
		int thr = getThreshold();
		// Splits until a range holds at most thr items. E.g. [0,10[ with thr 4: [5,10[ is forked,
		// [0,5[ splits again into [0,2[ and [2,5[.
		if (to - from > thr) {
			long mid = (from + to) / 2;
			// The upper half goes to another task while this thread recurses into the lower half.
			ForkJoinTask<?> forked = exec.createTask(this, mid, to);
			forked.fork(); // Executes in parallel

			Exception selfException = null;
			// What's left for this current action: continue recursive splitting (and execute on the way)
			try {
				computeRange(exec, from, mid);
			} catch (Exception e) {
				selfException = e;
			}
			// quietlyJoin does not throw, so the errors of both halves can be inspected together.
			forked.quietlyJoin(); // Wait for the sub-action to be finished

			// Merge errors from the locally and the parallel executed halves
			if (forked.isCompletedAbnormally() && selfException != null) {
				LongBoundedActionException re = LongBoundedActionException.from(this, selfException, forked.getException());
				// Only the call covering the whole range [0, size[ clears the action reference.
				if (from == 0 && to == size) {
					// If this is the buck stop, remove references to me in non-blocking exceptions
					re.clear();
				}
				throw re;
			} else if (selfException != null) {
				throw selfException;
			} else if (forked.isCompletedAbnormally()) {
				// Reached only when this half succeeded; join rethrows the forked half's failure.
				forked.join(); // Will throw the exception of the task
			}
		} else {
			execute(from, to);
		}
	}

	/**
	 * Generic functional interface implemented by objects capable of creating the required action on a range.
	 */
	public interface ILongBoundedActionExecutor {
		/**
		 * Creates a new {@link ForkJoinTask} to execute actions on this {@link LongBoundedAction}, and that can run
		 * the range execution asynchronously.
		 * @param action The action representation, which provides a method to compute the parallelized execution on a given range.
		 * @param from included first range index.
		 * @param to not included last range index.
		 * @return a {@link ForkJoinTask} executing the action on the given range.
		 */
		ForkJoinTask<Void> createTask(final LongBoundedAction action, long from, long to);
	}

	/**
	 * Object representing an error during the execution of a {@link LongBoundedAction}.
	 */
	public static class LongBoundedActionException extends RuntimeException {
		private static final long serialVersionUID = 50800L;

		/** The action that created this error. */
		protected LongBoundedAction action;

		public LongBoundedActionException(LongBoundedAction action) {
			super("Internal error while executing " + action);
			this.action = action;
		}

		/**
		 * Sets the {@link #action} field to {@code null}.<br>
		 * This can be used to indicate that this {@link Exception} has been processed by the whole {@link LongBoundedAction#computeRange}.
		 */
		public void clear() {
			this.action = null;
		}

		/**
		 * Combines two errors into a new {@link LongBoundedActionException} for the given action.<br>
		 * Errors that are {@link LongBoundedActionException}s of the same action contribute their suppressed
		 * exceptions directly, instead of being added as a new level of suppressed exceptions.
		 *
		 * @param action The action that failed.
		 * @param f1 The first exception to use for merging.
		 * @param f2 The second exception to use for merging.
		 * @return the combined exception.
		 */
		public static LongBoundedActionException from(LongBoundedAction action, final Throwable f1, final Throwable f2) {
			LongBoundedActionException e = new LongBoundedActionException(action);
			// Throwable keeps identity equality, so the set only removes repeats of the same
			// instance; the order of suppressed errors is not kept.
			Set<Throwable> suppressed = new HashSet<>();
			mergeOnSameAction(e, f1, suppressed);
			mergeOnSameAction(e, f2, suppressed);
			for (Throwable t : suppressed) {
				e.addSuppressed(t);
			}
			return e;
		}

		/**
		 * Collects the suppressed exceptions to add to a given {@link LongBoundedActionException error}.
		 * If the error to merge is a {@link LongBoundedActionException} with the same {@link LongBoundedActionException#action action}
		 * as the target error, its suppressed exceptions are collected; otherwise the error itself is collected.
		 *
		 * @param targetError The error to append some suppressed exceptions
		 * @param errorToMerge The error to process.
		 * @param suppressed Where the suppressed exceptions are collected.
		 */
		protected static void mergeOnSameAction(LongBoundedActionException targetError, Throwable errorToMerge, Set<Throwable> suppressed) {
			if (errorToMerge instanceof LongBoundedActionException) {
				// Try to process branch errors merging
				LongBoundedActionException bae = (LongBoundedActionException)errorToMerge;
				// targetError is always fresh from from(), so its action is the one passed there.
				if (targetError.action.equals(bae.action)) {
					// Flattens an error of the same action, so deep splits produce a single level
					// of suppressed exceptions.
					Collections.addAll(suppressed, bae.getSuppressed());
					return;
				}
			}
			suppressed.add(errorToMerge);
		}
	}
}
