package com.selsaren.concurrent.cancellable.impl;

import com.selsaren.concurrent.cancellable.IInterruptor;

import java.util.concurrent.CancellationException;

/**
 * An {@link IInterruptor} that is never interrupted and that can't be {@link #interrupt() interrupted}.
 *
 * <p>Any attempt to interrupt it throws an {@link UnsupportedOperationException}.
 */
final class DummyInterruptor implements IInterruptor {

	/**
	 * Unique instance of the interruptor.
	 */
	final static DummyInterruptor instance = new DummyInterruptor();

	/**
	 * Constructs a new interruptor. See {@link #instance} to get the unique instance of
	 * this class.
	 */
	private DummyInterruptor() {
		super();
	}

	@Override
	public void checkInterruption() throws CancellationException {}

	@Override
	public boolean isInterrupted() {
		return false;
	}

	@Override
	public boolean interrupt() {
		// Throws instead of returning false, so an attempt to cancel through this interruptor is
		// never silently ignored.
		throw new UnsupportedOperationException("Cannot interrupt a task outside of the pool");
	}
}
