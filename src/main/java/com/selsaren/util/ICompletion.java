package com.selsaren.util;

/**
 * Callback run once, when the {@link ILatch} it is set on completes.
 */
public interface ICompletion {

	/**
	 * Called when the latch is shut down and nothing is pending any more.
	 */
	void onCompletion();

}
