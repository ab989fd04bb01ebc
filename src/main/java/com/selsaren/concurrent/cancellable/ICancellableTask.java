package com.selsaren.concurrent.cancellable;

/**
 * A task whose interruption is controlled by an {@link IInterruptor}.
 * <p>
 * Tasks created while such a task runs share its interruptor.
 */
public interface ICancellableTask {

	/**
	 * @return the interruptor of the task
	 */
	IInterruptor getInterruptor();

}
