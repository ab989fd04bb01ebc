package com.syvirel.fwk.query.impl;

import com.syvirel.fwk.Registry;
import com.syvirel.fwk.query.IAttachedQuery;
import com.syvirel.fwk.query.IQuery;
import com.syvirel.fwk.query.IQueryable;
import com.syvirel.fwk.query.QueryException;
import com.syvirel.fwk.query.UnsupportedQueryException;
import com.syvirel.fwk.types.IFactoryValue;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Base class for implementing a simple object which receives {@link IQuery}
 * instances, creates the appropriate {@link IAttachedQuery} using underlying objects (often provided by inheritor
 * classes) and force their execution.
 * <p>
 * Query supported by the class are specified by <b>extended plugins</b> of type {@link IAttachedQuery}.
 * It is possible to attach some objects to the queries such as a <b>session</b> which is to be provided by implementors.
 * <p>
 * Updates should be performed using {@link #writeLock()}/
 * {@link #writeUnlock()}. Reads are performed under {@link #readLock()}/{@link #readUnlock()}.
 *
 */
public abstract class AQueryable<SessionType> implements IQueryable {
	/** {@link ReadWriteLock} instance. */
	private final ReadWriteLock readWriteLock;

	/**
	 * Constructor.
	 *
	 * @param readWriteLock Lock protecting the queried object, a new {@link ReentrantReadWriteLock} is used if null.
	 * All queries are executed under lock.
	 */
	public AQueryable(final ReadWriteLock readWriteLock) {
		// A null lock gets a private ReentrantReadWriteLock. In that case no outside code shares
		// this object's locking.
		if (readWriteLock != null) {
			this.readWriteLock = readWriteLock;
		} else {
			this.readWriteLock = new ReentrantReadWriteLock();
		}
	}

	/**
	 * attachQuery runs before the read lock is taken. An unsupported query therefore fails without
	 * locking, and the factory and getSession() run unlocked.
	 */
	@Override
	public <ResultType> ResultType execute(IQuery<ResultType> query) throws UnsupportedQueryException, QueryException {
		// Create the attached query.
		IAttachedQuery<ResultType> attachedQuery = attachQuery(query);

		// Customized read lock and unlock to catch lock acquisitions.
		readLock();
		// The lock is acquired before the try block, so a failed acquisition never reaches
		// readUnlock. Once held, the lock is released even if execution throws.
		try {
			// This calls the overridable execute(IAttachedQuery) while the read lock is held, so
			// subclasses can wrap every execution.
			return execute(attachedQuery);
		} finally {
			readUnlock();
		}
	}

	/**
	 * @see #execute(IQuery)
	 *
	 * @param <ResultType> Result Type of the query service.
	 * @param query Query instance to execute.
	 * @return The attached query.
	 * @throws UnsupportedQueryException If the received query is not supported by the current {@link IQueryable} instance.
	 */
	protected <ResultType> IAttachedQuery<ResultType> attachQuery(IQuery<ResultType> query) throws UnsupportedQueryException {
		// Check if the query is supported.
		if (!getSupportedQueries().contains(query.getType())) {
			// Both checks are needed. A type can appear in getSupportedQueries() with no
			// IAttachedQuery factory registered under that key, and that case fails below.
			throw new UnsupportedQueryException(query,
					"WRONG QUERY: The query of type {0} is unsupported. Queries supported are contained in: {1}.",
					query.getType(), getSupportedQueries());
		}

		// We can now safely retrieve the associated factory.
		@SuppressWarnings({ "unchecked", "rawtypes" })
		IFactoryValue<IAttachedQuery> factoryValue = (IFactoryValue) Registry.getExtendedPlugin(IAttachedQuery.class).valueOf(query.getType());
		if (factoryValue == null) {
			throw new UnsupportedQueryException(query, "The attached query of type {0} is not supported. "
					+ "You must register the corresponding extended plugin value of interface: {1}.",
					query.getType(), IAttachedQuery.class.getName());
		}

		@SuppressWarnings("unchecked")
		IAttachedQuery<ResultType> attachedQuery = factoryValue.create(query, getSession());

		return attachedQuery;
	}

	/**
	 * @see #execute(IQuery)
	 *
	 * @param <ResultType> Result Type of the query service.
	 * @param attachedQuery Attached query to execute.
	 * @return The result of the query.
	 * @throws QueryException Any problem that occurred while executing the query.
	 */
	protected <ResultType> ResultType execute(IAttachedQuery<ResultType> attachedQuery) throws QueryException {
		return attachedQuery.execute();
	}

	/**
	 * @return Class-specific <b>session</b> object linked to the constructed object.
	 */
	protected abstract SessionType getSession();


	/* ----------
	 * LOCKING
	 * ---------- */

	/**
	 * @return An accessor to the {@link ReadWriteLock} used to protect this object from concurrent modifications.
	 */
	protected ReadWriteLock getReadWriteLock() {
		return readWriteLock;
	}

	/**
	 * Read lock the underlying {@link ReadWriteLock}.
	 * <p>
	 * Three actions are performed separately by this method:<ul>
	 * <li>Obtaining the lock.</li>
	 * <li>Counting the time elapsed to wait for the lock.</li>
	 * <li>Notifying {@link #readLockAcquired(long)} of this acquired lock.</li>
	 * </ul>
	 * @see #readLockAcquired(long)
	 */
	protected void readLock() {
		// Only the wait for the lock is timed. The hook then runs while the read lock is held.
		long before = System.nanoTime();
		readWriteLock.readLock().lock();
		long elapsed = System.nanoTime() - before;
		readLockAcquired(elapsed);
	}

	/**
	 * Effectively releases the {@link ReadWriteLock} in read mode.
	 */
	protected void readUnlock() {
		readWriteLock.readLock().unlock();
	}

	/**
	 * @see #readLock()
	 * @param acquisitionTime The duration of the call to lock method in nanoseconds.
	 */
	protected void readLockAcquired(long acquisitionTime) {
		// Useful for metering in derived classes.
	}

	/**
	 * Write lock the underlying {@link ReadWriteLock}.
	 * <p>
	 * Three actions are performed separately by this method:<ul>
	 * <li>Obtaining the lock.</li>
	 * <li>Counting the time elapsed to wait for the lock.</li>
	 * <li>Notifying {@link #writeLockAcquired(long)} of this acquired lock.</li>
	 * </ul>
	 * @see #writeLockAcquired(long)
	 */
	protected void writeLock() {
		long before = System.nanoTime();
		readWriteLock.writeLock().lock();
		long elapsed = System.nanoTime() - before;
		writeLockAcquired(elapsed);
	}

	/**
	 * Effectively releases the {@link ReadWriteLock} in write mode.
	 */
	protected void writeUnlock() {
		readWriteLock.writeLock().unlock();
		// The hook is called after release, so it runs without the write lock.
		writeLockReleased();
	}

	/**
	 * @see #writeLock()
	 * @param acquisitionTime The duration of the call to lock method in nanoseconds.
	 */
	protected void writeLockAcquired(long acquisitionTime) {
		// Useful for metering in derived classes.
	}

	/**
	 * @see #writeUnlock()
	 */
	protected void writeLockReleased() {
		// Useful for metering in derived classes.
	}
}
