package com.selsaren.concurrent.impl;

import com.selsaren.util.impl.UnsafeUtil;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import sun.misc.Unsafe;

/**
 * Basic implementation of a {@link Future} for which it is possible to set a value fairly easily.
 * <p>
 * This implementation classes tries avoid to use unecessary synchronization.<br>
 * Notably, it is possible to set a value, then get it, without any lock being involved.<br>
 * Also, calling {@link #setValue(Object)} multiple times is <b>illegal</b>.<br>
 * <p>
 * This {@link Future} implementation supports the {@link #cancel(boolean)} function.
 * To represent a canceled future, the {@link CancellationException} exception is used
 * and sent to {@link #value}. Thus, you can use the #value field "by hand" for a {@link Future}
 * if you really to. You should never need to.
 * <p>
 * In particular cases, one might want to not set the {@link Future} value through
 * the {@link #setValue(Object)} function but rather to simply set its raw {@link Object} value
 * that the implementation can read later on.<br>
 * But you should never need to.
 */
public class FutureValue<T> implements Future<T> {

	/**
	 * Stands in for a null result, so that a null in value always means "not completed yet".
	 */
	protected static final Object NULL_VALUE = new Object();
	/**
	 * Marks "not completed, and a getter may be waiting"; whoever replaces it must notifyAll under
	 * this object's monitor.
	 */
	protected static final Object SIGNAL = new Object();

	/** The value. Might be a Throwable. */
	protected volatile Object value;

	public FutureValue() {
	}

	public FutureValue(T value) {
		// The future is completed at construction; a null value is stored as NULL_VALUE.
		this.value = sanitizeValue(value);
	}

	public FutureValue(Exception ex) {
		// A null ex leaves the future incomplete, because null in value means "not set".
		this.value = ex;
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		// The flag is not used: cancelling only completes the future with a CancellationException,
		// and returns false if it was already completed.
		return setException(new CancellationException());
	}

	@Override
	public boolean isCancelled() {
		Object value = this.value;
		return value != null && value instanceof CancellationException;
	}

	@Override
	public boolean isDone() {
		return value != null && value != SIGNAL;
	}

	/**
	 * @return <code>true</code> is the {@link Future} was completed with an {@link Exception}.
	 */
	public boolean hasException() {
		Object value = this.value;
		return value != null && value instanceof Throwable;
	}

	/** Expects <code>value</code> to <b>not</b> be {@link #SIGNAL} */
	protected T getValue(Object value) throws ExecutionException {
		// SIGNAL also means "not completed", so it is rejected like null.
		if (value == null || value == SIGNAL) {
			throw new IllegalStateException("Cannot call getValue() before setValue()");
		} else if (value == NULL_VALUE) {
			return null;
		} else if (value instanceof Throwable) {
			// get() on a cancelled future throws its CancellationException directly; other
			// Throwables, unchecked ones included, are wrapped in ExecutionException.
			if (value instanceof CancellationException) {
				throw (CancellationException) value;
			}
			throw new ExecutionException((Throwable) value);
		} else {
			@SuppressWarnings("unchecked") // If everything is right, the objects that gets here are Ts
			T output = (T) value;
			return output;
		}
	}

	/**
	 * Waits if necessary for this task to complete, and then throws the exception it raised, if any, or returns its return value.
	 * @return the return value
	 * @throws InterruptedException if current thread is interrupted
	 * @throws ExecutionException if task completed with an exception
	 */
	@Override
	public T get() throws InterruptedException, ExecutionException {
		Object value = this.value;
		if (value == null) {
			// Double check-and-set to avoid synchronization if the value has been set beforehand
			// Consequence: we may perform a synchronization for nothing in case of concurrent setValue()/get() calls
			if (casValue(this, value, SIGNAL)) {
				// Publishing SIGNAL obliges the setter that replaces it to notify. If the CAS
				// fails, a setter or another getter changed value, so it is read again.
				value = SIGNAL;
			} else {
				value = this.value;
			}
		}
		if (value == SIGNAL) {
			synchronized (this) {
				// The loop absorbs spurious wakeups. No wakeup is lost: the setter changes value
				// before taking the monitor, and this check runs under that monitor.
				while ((value = this.value) == SIGNAL) {
					wait();
				}
			}
		}
		return getValue(value);
	}

	/**
	 * Waits if necessary for at most the given time for this task to complete, and then throws the exception it raised, if any, or returns its return value.
	 * @return the return value
	 * @throws InterruptedException if current thread is interrupted
	 * @throws ExecutionException if task completed with an exception
	 * @throws TimeoutException if the wait timed out
	 */
	@Override
	public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		Object value = this.value;
		if (value == null) {
			// Double check-and-set to avoid synchronization if the value has been set beforehand
			// Consequence: we may perform a synchronization for nothing in case of concurrent setValue()/get() calls
			if (casValue(this, value, SIGNAL)) {
				value = SIGNAL;
			} else {
				value = this.value;
			}
		}
		if (value == SIGNAL) {
			// Deadline in wall-clock millis; e.g. timeout 2, SECONDS gives now + 2000.
			final long target = System.currentTimeMillis() + unit.toMillis(timeout);
			synchronized (this) {
				while ((value = this.value) == SIGNAL) {
					long remaining = target - System.currentTimeMillis();
					// Checked before waiting because wait(0) would block with no limit.
					if (remaining <= 0) {
						throw new TimeoutException();
					}
					this.wait(remaining);
				}
			}
		}
		return getValue(value);
	}

	/**
	 * Tries to set this {@link FutureValue} with the given value, failing if the value was already set or on a race condition.
	 * @param val The value to set ({@code null} is stored as {@link #NULL_VALUE}), or an {@link Exception} to raise.
	 * @return {@code true} if this {@link FutureValue} was successfully set to the input value, {@code false} otherwise.
	 */
	protected boolean trySetValueRef(Object val) {
		Object c = this.value;

		if (c != null && c != SIGNAL) {
			// The value has been already set
			return false;
		}

		// The expected value is the null or SIGNAL just read. If a getter swapped null for SIGNAL
		// in between, the CAS fails and callers retry.
		if (!casValue(this, c, sanitizeValue(val))) {
			// A concurrent thread set the value
			return false;
		}

		// Only when SIGNAL was replaced can a getter be blocked in wait().
		if (c == SIGNAL) {
			// There may be pending getters
			synchronized(this) {
				this.notifyAll();
			}
		}

		return true;
	}

	/**
	 * Sets the value.
	 * Warnings:
	 * <ul>
	 * <li>Will throw an {@link IllegalStateException} exception if the value has been already set</li>
	 * </ul>
	 *
	 * @param val The value to be set (may be {@code null}).
	 */
	public void setValue(T val) {
		// Retries while trySetValueRef only lost a race against a getter installing SIGNAL; throws
		// once any completion has won.
		do {
			Object c = this.value;
			if (c != null && c != SIGNAL) {
				throw new IllegalStateException("The future value can only bet set once");
			}
		} while(!trySetValueRef(val));
	}

	/**
	 * Completes this {@link FutureValue} with an exception.
	 *
	 * @param ex The exception to set.
	 * @return True if the value was set, false if the value had already been set
	 */
	public boolean setException(Exception ex) {
		// Same retry as setValue, but reports an earlier completion as false instead of throwing.
		do {
			Object c = this.value;
			if (c != null && c != SIGNAL) {
				return false;
			}
		} while(!trySetValueRef(ex));
		return true;
	}

	protected static final Object sanitizeValue(Object val) {
		return val != null ? val : NULL_VALUE;
	}

	// ==== Unsafe utilities ==== //

	protected static final Unsafe UNSAFE = UnsafeUtil.getUnsafe();
	/**
	 * casValue relies on this offset, so the field must keep the name "value".
	 */
	protected static final long valueOffset = UnsafeUtil.getFieldOffset(FutureValue.class, "value");

	protected static boolean casValue(FutureValue<?> futureValue, Object expected, Object updated) {
		return UNSAFE.compareAndSwapObject(futureValue, valueOffset, expected, updated);
	}
}
