package com.selsaren.util.impl;

import gnu.trove.iterator.TIntIterator;

/**
 * 
 * A common TIntIterator for filtering values
 *
 */
public abstract class ATIntFilteredIterator implements TIntIterator {

	/**
	 * Underlying iterator
	 */
	protected final TIntIterator underlying;

	/**
	 * Next element
	 */
	protected int next;

	/**
	 * Next valid
	 */
	protected boolean nextValid = false;

	/**
	 * Validate next parameter
	 * 
	 * @param next will give us the opportunity for caching
	 * @return true when next valid
	 */
	protected abstract boolean isValid(int next);

	/**
	 * Constructor for TIntFilteredIterator
	 * 
	 * @param underlying
	 */
	public ATIntFilteredIterator(TIntIterator underlying) {
		this.underlying = underlying;
		// The first valid value is looked for on the first call to hasNext or next, so that
		// isValid sees a fully built subclass.
	}

	@Override
	public boolean hasNext() {
		if (nextValid) {
			return true;
		}
		while (underlying.hasNext()) {
			next = underlying.next();
			if (this.isValid(next)) {
				nextValid = true;
				return true;
			}
		}
		nextValid = false;
		return false;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int next() {
		// Does not check the result of hasNext(); the caller must. It looks for the next valid
		// value if none is ready yet, and returns it.
		this.hasNext();
		nextValid = false;
		return this.next;
	}

}
