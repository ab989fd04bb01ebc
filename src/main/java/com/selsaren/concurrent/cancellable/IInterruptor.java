package com.selsaren.concurrent.cancellable;

import java.util.concurrent.CancellationException;

/**
 * Business interface of a class used to control interruption of tasks.
 * <p>
 * Tasks are usually created as children of another one. In this case the same interruption context is
 * used.
 */
public interface IInterruptor {

	/**
	 * Throws a {@link CancellationException} if the task has been interrupted.
	 *
	 * @throws CancellationException if the task has been interrupted
	 */
	void checkInterruption() throws CancellationException;

	/**
	 * @return true if the task has been interrupted, false otherwise
	 */
	boolean isInterrupted();

	/**
	 * Interrupts the task.
	 *
	 * @return whether the interruption request was taken into account
	 */
	boolean interrupt();
}
