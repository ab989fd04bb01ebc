package com.selsaren.concurrent.cancellable.impl;

import com.selsaren.concurrent.cancellable.ICancellableTask;

/**
 * Keeps the {@link ICancellableTask} running on each thread.
 */
public final class CancellationUtils {

	/** The task running on each thread */
	private static final ThreadLocal<ICancellableTask> CURRENT_TASK = new ThreadLocal<>();

	private CancellationUtils() {
	}

	/**
	 * @return the task running on the current thread, or null
	 */
	public static ICancellableTask getCurrentTask() {
		return CURRENT_TASK.get();
	}

	/**
	 * Sets the task running on the current thread.
	 *
	 * @param task the task, or null to clear it
	 */
	public static void setCurrentTask(final ICancellableTask task) {
		if (task == null) {
			// Removing the entry keeps pool threads from holding on to finished tasks.
			CURRENT_TASK.remove();
		} else {
			CURRENT_TASK.set(task);
		}
	}

}
