package com.selsaren.util;

/**
 * A count of pending operations that completes once it is shut down and the count is back to
 * zero.
 * <p>
 * Operations {@link #increment() register} and {@link #decrement() deregister} themselves. After
 * {@link #shutdown()} no operation may register, and the {@link ICompletion completion} runs once,
 * when the last pending operation deregisters (or at shutdown if none is pending).
 */
public interface ILatch {

	/**
	 * @return the number of pending operations
	 */
	int getPending();

	/**
	 * @return true if the latch has been shut down
	 */
	boolean isShutdown();

	/**
	 * @return true if the latch is shut down and nothing is pending
	 */
	boolean isCompleted();

	/**
	 * Registers one more pending operation.
	 *
	 * @return the new pending count
	 * @throws IllegalStateException if the latch is shut down
	 */
	int increment() throws IllegalStateException;

	/**
	 * Deregisters a pending operation. Completes the latch if it is shut down and this was the
	 * last one.
	 *
	 * @return the new pending count
	 * @throws IllegalStateException if nothing is pending
	 */
	int decrement() throws IllegalStateException;

	/**
	 * Blocks until the latch is completed, or the current thread is interrupted.
	 */
	void awaitCompletion();

	/**
	 * @param completion the callback to run when the latch completes
	 */
	void setCompletion(ICompletion completion);

	/**
	 * Forbids new registrations. Completes the latch if nothing is pending.
	 *
	 * @throws IllegalStateException if the latch is already shut down
	 */
	void shutdown() throws IllegalStateException;

}
