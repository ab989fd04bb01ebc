/*
 * Holds at most one int as a TIntSet, storing the sentinel -2 in value to mark an empty set. Size,
 * membership, iteration, forEach and toArray all read that single field and treat the sentinel as
 * no element. After construction the contents change only through retainAll with a TIntCollection,
 * which can empty the set; the other mutators throw UnsupportedOperationException.
 */
package com.selsaren.trove.impl;

import com.selsaren.util.impl.QfsArrays;

import gnu.trove.TIntCollection;
import gnu.trove.iterator.TIntIterator;
import gnu.trove.procedure.TIntProcedure;
import gnu.trove.set.TIntSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class QIntSingletonSet implements TIntSet {
	/**
	 * Sentinel for the empty state; constructing with -2 creates an empty set, so -2 cannot be
	 * held as a member.
	 */
	protected final static int EMPTY = -2;

	/**
	 * Not final because retainAll(TIntCollection) may overwrite it with EMPTY.
	 */
	protected int value;

	public QIntSingletonSet(final int value) {
		this.value = value;
	}

	/**
	 * Returns the value that is used to represent null, which is -2.
	 * @return int value that represents null
	 */
	@Override
	public int getNoEntryValue() {
		return EMPTY;
	}

	@Override
	public int size() {
		// Derived from the sentinel test: 1 while a value is held, 0 once it is EMPTY.
		return isEmpty() ? 0 : 1;
	}

	@Override
	public boolean isEmpty() {
		return value == EMPTY;
	}

	@Override
	public boolean contains(final int entry) {
		// EMPTY is never a member, even when it is the value of the empty set.
		return !isEmpty() && value == entry;
	}

	@Override
	public TIntIterator iterator() {
		return new TIntIterator() {
			// Captured when the iterator is created, so it yields at most one value; a second next
			// throws NoSuchElementException.
			protected boolean hasNext = !isEmpty();

			@Override
			public void remove() {
				throw new UnsupportedOperationException("This set cannnot be modified.");
			}

			@Override
			public boolean hasNext() {
				return hasNext;
			}

			@Override
			public int next() {
				if (hasNext) {
					hasNext = false;
					return value;
				} else {
					throw new NoSuchElementException();
				}
			}
		};
	}

	@Override
	public int[] toArray() {
		if (isEmpty()) {
			// The empty case returns the QfsArrays constant instead of allocating a new array.
			return QfsArrays.EMPTY_INT_ARRAY;
		} else {
			return new int[] { value };
		}
	}

	@Override
	public int[] toArray(final int[] dest) {
		// Writes value into the first slot and EMPTY into the rest; with value 7 and a dest of
		// length 3 the result is {7, -2, -2}, and a zero-length dest is returned untouched.
		if (dest.length != 0) {
			dest[0] = value;
			for (int i = 1; i < dest.length; ++i) {
				dest[i] = getNoEntryValue();
			}
		}
		return dest;
	}

	@Override
	public boolean containsAll(final Collection<?> collection) {
		// A set of at most one element cannot contain a collection of several, so that case is
		// decided by size alone.
		final int size = collection.size();
		if (size > 1) {
			return false;
		} else if (size == 1) {
			final Iterator iterator = collection.iterator();
			if (iterator.hasNext()) {
				final Object element = iterator.next();
				if (element instanceof Integer) {
					return contains(((Integer) element).intValue());
				} else {
					return false;
				}
			} else {
				// Ill-behaved iterator
				return true;
			}
		} else {
			// An empty collection is always contained.
			return true;
		}
	}

	@Override
	public boolean containsAll(final TIntCollection collection) {
		final int size = collection.size();
		if (size > 1) {
			return false;
		} else if (size == 1) {
			// With exactly one element, the answer is whether that element is the held value.
			return contains(collection.iterator().next());
		} else {
			return true;
		}
	}

	@Override
	public boolean containsAll(final int[] array) {
		final int size = array.length;
		if (size > 1) {
			return false;
		} else if (size == 1) {
			return contains(array[0]);
		} else {
			return true;
		}
	}

	@Override
	public boolean retainAll(final TIntCollection collection) {
		// If the collection holds the value, nothing changes and false is returned; otherwise the
		// set becomes empty and true is returned.
		if (collection.contains(value)) {
			return false;
		} else {
			value = EMPTY;
			return true;
		}
	}

	@Override
	public boolean forEach(final TIntProcedure procedure) {
		// Runs the procedure at most once and returns its result; an empty set returns true
		// without calling it.
		if (value != EMPTY) {
			return procedure.execute(value);
		} else {
			return true;
		}
	}

	@Override
	public boolean add(final int entry) {
		// This and the remaining mutators throw; retainAll(TIntCollection) is the only supported
		// change.
		throw new UnsupportedOperationException("This set cannnot be modified.");
	}

	@Override
	public boolean remove(final int entry) {
		throw new UnsupportedOperationException("This set cannnot be modified.");
	}

	@Override
	public boolean addAll(final Collection<? extends Integer> collection) {
		throw new UnsupportedOperationException("This set cannnot be modified.");
	}

	@Override
	public boolean addAll(final TIntCollection collection) {
		throw new UnsupportedOperationException("This set cannnot be modified.");
	}

	@Override
	public boolean addAll(final int[] array) {
		throw new UnsupportedOperationException("This set cannnot be modified.");
	}

	@Override
	public boolean retainAll(final Collection<?> collection) {
		throw new UnsupportedOperationException("This set cannnot be modified.");
	}

	@Override
	public boolean retainAll(final int[] array) {
		throw new UnsupportedOperationException("This set cannnot be modified.");
	}

	@Override
	public boolean removeAll(final Collection<?> collection) {
		throw new UnsupportedOperationException("This set cannnot be modified.");
	}

	@Override
	public boolean removeAll(final TIntCollection collection) {
		throw new UnsupportedOperationException("This set cannnot be modified.");
	}

	@Override
	public boolean removeAll(final int[] array) {
		throw new UnsupportedOperationException("This set cannnot be modified.");
	}

	@Override
	public void clear() {
		throw new UnsupportedOperationException("This set cannnot be modified.");
	}
}
