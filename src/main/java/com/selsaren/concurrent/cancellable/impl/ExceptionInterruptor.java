package com.selsaren.concurrent.cancellable.impl;

import com.selsaren.concurrent.cancellable.IInterruptor;
import com.selsaren.util.impl.UnsafeUtil;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * {@link IInterruptor} using an {@link AtomicReference} to keep track of the first {@link Throwable error} that occurred during the job.
 *
 * <p>A non-null {@link AtomicReference#get() reference} indicates to the associated
 * tasks that they have to be interrupted.
 */
public class ExceptionInterruptor extends AtomicReference<Throwable> implements IInterruptor {

	private static final long serialVersionUID = 1L;

	@Override
	public void checkInterruption() throws CancellationException {
		final Throwable error = get();
		if (error != null) {
			if (error instanceof CancellationException) {
				throw (CancellationException) error;
			} else {
				// Errors other than CancellationException cannot be thrown directly under this
				// signature, so they go through UnsafeUtil.throwException.
				UnsafeUtil.throwException(error);
			}
		}
	}

	@Override
	public boolean interrupt() {
		// Only record a CancellationException if no error is set yet
		if (getPlain() == null) {
			// getPlain is only a cheap pre-check. compareAndSet decides, so when threads race the
			// error that landed first is kept.
			this.compareAndSet(null, new CancellationException());
		}
		// The interruptor is interrupted in any case
		return true;
	}

	/**
	 * Interrupts with the given error if no error is set yet.
	 *
	 * @param error the error to record
	 * @return true if the given error was recorded
	 */
	public boolean interrupt(final Throwable error) {
		if (getPlain() == null) {
			// Returns false when another error is already recorded, including one set between the
			// check and the CAS.
			return this.compareAndSet(null, error);
		}
		return false;
	}

	@Override
	public boolean isInterrupted() {
		return get() != null;
	}

	@Override
	public String toString() {
		// The plain read may show a slightly stale value, which only affects this diagnostic text.
		return getClass().getSimpleName() + "[error=" + getPlain() + "]";
	}
}
