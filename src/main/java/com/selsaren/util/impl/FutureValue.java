package com.selsaren.util.impl;

/**
 * {@link com.selsaren.concurrent.impl.FutureValue} with the shorter setters of its callers.
 *
 * @param <T> the type of the value
 */
public class FutureValue<T> extends com.selsaren.concurrent.impl.FutureValue<T> {

	/**
	 * Sets the value.
	 *
	 * @param value the value (may be {@code null})
	 * @throws IllegalStateException if the value has been already set
	 */
	public void set(T value) {
		setValue(value);
	}

	/**
	 * Cancels this future; does nothing if it is already completed.
	 *
	 * @return true if this call cancelled the future
	 */
	public boolean cancel() {
		return cancel(false);
	}

}
