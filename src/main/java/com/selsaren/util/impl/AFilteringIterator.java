package com.selsaren.util.impl;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator that filters another iterator to limit the number of element iterated on.
 *
 *
 * @param <E>
 */
public abstract class AFilteringIterator<E> implements Iterator<E> {
	/**
	 * underlying iterator
	 */
	protected final Iterator<? extends E> underlying;
	/**
	 * flag to set the computeNext phase
	 */
	protected boolean computeNext = true;
	/**
	 * next element in this iterator
	 */
	protected E next;
	
	/**
	 * Constructor
	 * @param it to set as underlying
	 */
	public AFilteringIterator(Iterator<? extends E> it) {
		this.underlying = it;
	}
	
	@Override
	public boolean hasNext() {
		// computeNext true means no matching element is buffered; false means next holds one that
		// has not been returned yet.
		if(this.computeNext) {
			return computeNext();
		}
		return true;		
	}
	
	@Override
	public E next() {
		if(!this.computeNext) {
			this.computeNext = true;
			return this.next;
		}
		if(!this.computeNext()) {
			throw new NoSuchElementException();
		}
		this.computeNext = true;
		return this.next;
	}
	
	@Override
	public void remove() {
		// Throws while an element is buffered, because the underlying iterator has then already
		// moved past the element last returned.
		if(!this.computeNext) {
			throw new IllegalStateException("remove() can only be called after next()");
		}
		this.underlying.remove();
	}
	
	/**
	 * Match method applying predicate to an element
	 * @param e
	 * @return true if element matches predicate
	 */
	protected abstract boolean match(E e);
	
	protected boolean computeNext() {
		while(this.underlying.hasNext()) {
			final E v = this.underlying.next();
			if(this.match(v)) {
				this.next = v;
				this.computeNext = false;
				return true;
			}
		}
		// Drops the reference once the underlying iterator is exhausted.
		this.next = null;
		return false;
	}
}
