package com.selsaren.concurrent.locks.impl;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A non-reentrant lock that is never waited for: {@link #tryLock()} either takes it at once or
 * fails.
 */
public class TryLock extends AtomicBoolean {

	private static final long serialVersionUID = 1L;

	/**
	 * Takes the lock if it is free. A thread already holding it fails too.
	 *
	 * @return true if the lock was taken
	 */
	public boolean tryLock() {
		return compareAndSet(false, true);
	}

	/**
	 * Releases the lock. Must only be called by the holder.
	 */
	public void unlock() {
		set(false);
	}

}
