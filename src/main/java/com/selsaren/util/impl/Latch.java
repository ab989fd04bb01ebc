/*
 * A thread-safe counting latch that keeps a shutdown flag in the high 32 bits and a pending count
 * in the low 32 bits of one AtomicLong, changed by compare-and-set retry loops. Callers increment
 * and decrement pending work, then call shutdown, after which increments throw. Completion means
 * shut down with nothing pending; whichever of shutdown or the last decrement reaches it runs the
 * callback and wakes threads blocked in awaitCompletion on this object's monitor.
 */
package com.selsaren.util.impl;

import com.selsaren.util.ICompletion;
import com.selsaren.util.ILatch;

import java.util.concurrent.atomic.AtomicLong;

public class Latch implements ILatch {

	final AtomicLong state;
	/**
	 * The callback run on completion. Shutting down an already terminated latch clears it before
	 * throwing.
	 */
	ICompletion completion;

	public Latch() {
		this.state = new AtomicLong(pack(0, 0));
	}

	@Override
	public int getPending() {
		long state = this.state.get();
		return low(state);
	}

	@Override
	public boolean isShutdown() {
		long state = this.state.get();
		return 0 != high(state);
	}

	@Override
	public boolean isCompleted() {
		long state = this.state.get();
		return 0 != high(state) && 0 == low(state);
	}

	@Override
	public int increment() {
		long state;
		int pending;
		long newState;
		// The loop rereads the state and retries whenever another thread changed it between the
		// get and the compareAndSet.
		do {
			state = this.state.get();
			final int terminated = high(state);
			pending = low(state);
			if (0 != terminated)
				throw new IllegalStateException("It is forbidden to increment a terminated latch.");
			else
				newState = pack(terminated, pending + 1);
		} while (!this.state.compareAndSet(state, newState));
		return pending + 1;
	}

	@Override
	public int decrement() throws IllegalStateException {
		long state;
		int terminated;
		int newPending;
		long newState;
		do {
			state = this.state.get();
			terminated = high(state);
			final int pending = low(state);
			// Refusing at zero keeps the pending count from going negative.
			if (pending <= 0)
				throw new IllegalStateException("It is forbidden to decrement a latch below zero.");
			newPending = pending - 1;
			newState = pack(terminated, newPending);
		} while (!this.state.compareAndSet(state, newState));
		// Only the decrement that brings a shut-down latch to zero runs the completion and wakes the
		// waiters. Shutdown does the same when nothing is pending, so this happens exactly once.
		if (0 != terminated && 0 == newPending) {
			if (null != this.completion)
				this.completion.onCompletion();
			synchronized (this) {
				this.notifyAll();
			}
		}
		return newPending;
	}

	@Override
	public void awaitCompletion() {
		long state = this.state.get();
		int terminated = high(state);
		int pending = low(state);
		// Skips the monitor when the latch has already completed.
		if (0 == terminated || pending > 0)
			synchronized (this) {
				// The state is read again under the monitor because a completion between the first
				// read and this point has already sent its notifyAll, which would otherwise be
				// missed.
				state = this.state.get();
				terminated = high(state);
				pending = low(state);
				// An interrupt ends the wait, and the method returns whether or not the latch has
				// completed, with the thread's interrupt flag set again.
				try {
					while (0 == terminated || pending > 0) {
						this.wait();
						state = this.state.get();
						terminated = high(state);
						pending = low(state);
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
	}

	@Override
	public void setCompletion(ICompletion completion) {
		this.completion = completion;
	}

	@Override
	public void shutdown() throws IllegalStateException {
		long state;
		int pending;
		long newState;
		do {
			state = this.state.get();
			final int terminated = high(state);
			pending = low(state);
			if (0 != terminated) {
				this.completion = null;
				throw new IllegalStateException("It is forbidden to shutdown a terminated latch.");
			}
			// Sets the flag to 1 and keeps the pending count unchanged.
			newState = pack(1, pending);
		} while (!this.state.compareAndSet(state, newState));
		if (0 == pending) {
			if (null != this.completion)
				this.completion.onCompletion();
			synchronized (this) {
				this.notifyAll();
			}
		}
	}

	@Override
	public String toString() {
		return "pending=" + this.getPending() + ", shutdown=" + this.isShutdown() + ", isCompleted=" + this.isCompleted();
	}

	static final int high(final long l) {
		return (int) (l >>> 32);
	}

	static final int low(final long l) {
		return (int) (l & 0x0FFFFFFFFL);
	}

	/**
	 * Example: pack(1, 3) gives 0x0000000100000003. Masking the low part stops a negative int from
	 * sign-extending into the high half, so pack(0, -1) gives 0x00000000FFFFFFFF.
	 */
	static final long pack(final int high, final int low) {
		return ((long) high) << 32 | (low & 0x0FFFFFFFFL);
	}

}
