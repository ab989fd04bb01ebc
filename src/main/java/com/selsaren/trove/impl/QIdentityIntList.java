/*
 * Presents the integers 0 to size-1 as a read-only QIntList in which the element at each index is
 * the index itself, so no backing array is kept. Lookups such as get, contains, indexOf and
 * binarySearch answer with a range test against size and return the value unchanged. Iteration,
 * grep and the aggregates generate values from a counter on demand. Every mutator throws
 * UnsupportedOperationException, as do subList and the toArray methods, so the size fixed at
 * construction is the only state.
 */
package com.selsaren.trove.impl;

import com.selsaren.trove.QIntList;

import gnu.trove.TIntCollection;
import gnu.trove.function.TIntFunction;
import gnu.trove.iterator.TIntIterator;
import gnu.trove.list.TIntList;
import gnu.trove.list.array.TIntArrayList;
import gnu.trove.procedure.TIntProcedure;

import java.util.Collection;
import java.util.Random;

/**
 * Represents a "dummy" IntList implementation that maps each index to an identical integer value.
 *
 *
 */
public class QIdentityIntList implements QIntList {
	/**
	 * Sentinel reported by getNoEntryValue; -1 is never an index, so it can never be an element.
	 */
	protected static final int NO_VALUE = -1;

	/**
	 * Both the element count and the exclusive upper bound of the values: the elements are exactly
	 * 0, 1, ..., size-1.
	 */
	protected final int size;

	// ================================================================
	// Constructor

	public QIdentityIntList(final int size) {
		// Stored as given; a size of 0 yields an empty list on which every lookup misses.
		this.size = size;
	}

	// ================================================================
	// Retrieval functions

	@Override
	public int getNoEntryValue() {
		return QIdentityIntList.NO_VALUE;
	}

	@Override
	public int size() {
		return this.size;
	}

	@Override
	public boolean isEmpty() {
		return this.size == 0;
	}

	@Override
	public int get(final int offset) {
		// Index and value coincide, so the bounds test is the whole lookup; with size 3, get(2)
		// returns 2 and get(3) throws.
		if (offset >= 0 && offset < this.size) {
			return offset;
		} else {
			throw new ArrayIndexOutOfBoundsException(offset);
		}
	}

	@Override
	public int getQuick(final int offset) {
		// No bounds check, so callers must keep offset within [0, size) themselves or they get
		// back an out-of-range value.
		return offset;
	}

	@Override
	public boolean contains(final int value) {
		// A value is a member exactly when it is a valid index.
		return value >= 0 && value < this.size;
	}

	// ================================================================
	// Iteration and Searching
	@Override
	public void sort() {
	}

	/**
	 * The values are already strictly ascending, so sorting the whole list or any range leaves it
	 * unchanged.
	 */
	@Override
	public void sort(final int fromIndex, final int toIndex) {
	}

	@Override
	public boolean forEach(final TIntProcedure procedure) {
		// Feeds 0 to size-1 in order and stops at the first procedure call that returns false;
		// returns true when every value is accepted or the list is empty.
		final int len = this.size;
		for (int i = 0; i < len; i++) {
			if (!procedure.execute(i)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean forEachDescending(final TIntProcedure procedure) {
		// Same contract as forEach, but feeding size-1 down to 0.
		for (int i = this.size - 1; i >= 0; i--) {
			if (!procedure.execute(i)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int binarySearch(final int value) {
		// Searches the whole list, whose index range is [0, size).
		return this.binarySearch(value, 0, this.size);
	}

	@Override
	public int binarySearch(final int value, final int fromIndex, final int toIndex) {
		// Since the value at index v is v, a value is found exactly when it lies in [fromIndex,
		// toIndex); any miss returns ~size, e.g. -6 for size 5, whatever the value.
		if (value >= fromIndex && value < toIndex) {
			return value;
		} else {
			return ~this.size;
		}
	}

	@Override
	public int indexOf(final int value) {
		return this.indexOf(0, value);
	}

	@Override
	public int indexOf(final int offset, final int value) {
		// A value occurs only at the index equal to itself, so it is found only if it is at or
		// after offset; e.g. indexOf(3, 2) is -1.
		return value >= offset && value < this.size ? value : -1;
	}

	@Override
	public int lastIndexOf(final int value) {
		// Each value occurs once, so its first and last occurrences are the same index.
		return this.indexOf(0, value);
	}

	@Override
	public int lastIndexOf(final int offset, final int value) {
		// Searches backwards from offset, so only the indices below offset count.
		return value >= 0 && value < Math.min(offset, this.size) ? value : -1;
	}

	@Override
	public TIntList grep(final TIntProcedure condition) {
		// Collects accepted values in ascending order into a new TIntArrayList, which can be
		// modified independently of this list.
		final TIntArrayList list = new TIntArrayList();
		final int len = this.size;
		for (int i = 0; i < len; i++) {
			if (condition.execute(i)) {
				list.add(i);
			}
		}
		return list;
	}

	@Override
	public TIntList inverseGrep(final TIntProcedure condition) {
		// Keeps the values the condition rejects, also in ascending order.
		final TIntArrayList list = new TIntArrayList();
		final int len = this.size;
		for (int i = 0; i < len; i++) {
			if (!condition.execute(i)) {
				list.add(i);
			}
		}
		return list;
	}

	@Override
	public int max() {
		// The largest element is the last index; an empty list gives -1.
		return this.size - 1;
	}

	@Override
	public int min() {
		// Returns 0 even when the list is empty.
		return 0;
	}

	@Override
	public int sum() {
		// Closed-form sum 0 + 1 + ... + (size-1); for size 4, 4*3 = 12 shifted right by one gives
		// 6.
		return this.size * (this.size - 1) >>> 1;
	}

	@Override
	public TIntIterator iterator() {
		return new TIntIterator() {
			// next returns pos and then increments it, yielding 0, 1, ... while pos stays below
			// size.
			int pos = 0;

			@Override
			public void remove() {
				throw new UnsupportedOperationException("Cannot modify a QIdentityIntList");
			}

			@Override
			public boolean hasNext() {
				return this.pos < QIdentityIntList.this.size;
			}

			@Override
			public int next() {
				return this.pos++;
			}

		};
	}

	@Override
	public boolean containsAll(final Collection<?> collection) {
		// Any element that is not an Integer makes the result false; an empty collection gives
		// true.
		for (final Object element : collection) {
			if (element instanceof Integer) {
				final int value = ((Integer) element).intValue();
				if (!this.contains(value)) {
					return false;
				}
			} else {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean containsAll(final TIntCollection collection) {
		// A list always contains itself, so the element scan is skipped.
		if (this == collection) {
			return true;
		}
		final TIntIterator iter = collection.iterator();
		while (iter.hasNext()) {
			final int element = iter.next();
			if (!this.contains(element)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean containsAll(final int[] array) {
		// Scans from the last element to the first; an empty array gives true.
		for (int i = array.length; i-- > 0;) {
			if (!this.contains(array[i])) {
				return false;
			}
		}
		return true;
	}

	// ================================================================
	// Modification functions - Disabled

	@Override
	public boolean addAll(final Collection<? extends Integer> collection) {
		// This and every following modification method throw, since the contents are derived from
		// size and cannot change.
		throw new UnsupportedOperationException("Cannot modify a QIdentityIntList");
	}

	@Override
	public boolean addAll(final TIntCollection collection) {
		throw new UnsupportedOperationException("Cannot modify a QIdentityIntList");
	}

	@Override
	public boolean addAll(final int[] array) {
		throw new UnsupportedOperationException("Cannot modify a QIdentityIntList");
	}

	@Override
	public boolean retainAll(final Collection<?> collection) {
		throw new UnsupportedOperationException("Cannot modify a QIdentityIntList");
	}

	@Override
	public boolean retainAll(final TIntCollection collection) {
		throw new UnsupportedOperationException("Cannot modify a QIdentityIntList");
	}

	@Override
	public boolean retainAll(final int[] array) {
		throw new UnsupportedOperationException("Cannot modify a QIdentityIntList");
	}

	@Override
	public boolean removeAll(final Collection<?> collection) {
		throw new UnsupportedOperationException("Cannot modify a QIdentityIntList");
	}

	@Override
	public boolean removeAll(final TIntCollection collection) {
		throw new UnsupportedOperationException("Cannot modify a QIdentityIntList");
	}

	@Override
	public boolean removeAll(final int[] array) {
		throw new UnsupportedOperationException("Cannot modify a QIdentityIntList");
	}

	@Override
	public boolean add(final int val) {
		throw new UnsupportedOperationException("Cannot modify a QIdentityIntList");
	}

	@Override
	public void add(final int[] vals) {
		throw new UnsupportedOperationException("Cannot modify a QIdentityIntList");
	}

	@Override
	public void add(final int[] vals, final int offset, final int length) {
		throw new UnsupportedOperationException("Cannot modify a QIdentityIntList");
	}

	@Override
	public void insert(final int offset, final int value) {
		throw new UnsupportedOperationException("Cannot modify a QIdentityIntList");
	}

	@Override
	public void insert(final int offset, final int[] values) {
		throw new UnsupportedOperationException("Cannot modify a QIdentityIntList");
	}

	@Override
	public void insert(final int offset, final int[] values, final int valOffset, final int len) {
		throw new UnsupportedOperationException("Cannot modify a QIdentityIntList");
	}

	@Override
	public int set(final int offset, final int val) {
		throw new UnsupportedOperationException("Cannot modify a QIdentityIntList");
	}

	@Override
	public void set(final int offset, final int[] values) {
		throw new UnsupportedOperationException("Cannot modify a QIdentityIntList");
	}

	@Override
	public void set(final int offset, final int[] values, final int valOffset, final int length) {
		throw new UnsupportedOperationException("Cannot modify a QIdentityIntList");
	}

	@Override
	public int replace(final int offset, final int val) {
		throw new UnsupportedOperationException("Cannot modify a QIdentityIntList");
	}

	@Override
	public void clear() {
		throw new UnsupportedOperationException("Cannot modify a QIdentityIntList");
	}

	@Override
	public boolean remove(final int value) {
		throw new UnsupportedOperationException("Cannot modify a QIdentityIntList");
	}

	@Override
	public int removeAt(final int offset) {
		throw new UnsupportedOperationException("Cannot modify a QIdentityIntList");
	}

	@Override
	public void remove(final int offset, final int length) {
		throw new UnsupportedOperationException("Cannot modify a QIdentityIntList");
	}

	@Override
	public void transformValues(final TIntFunction function) {
		throw new UnsupportedOperationException("Cannot modify a QIdentityIntList");
	}

	@Override
	public void reverse() {
		throw new UnsupportedOperationException("Cannot modify a QIdentityIntList");
	}

	@Override
	public void reverse(final int from, final int to) {
		throw new UnsupportedOperationException("Cannot modify a QIdentityIntList");
	}

	@Override
	public void shuffle(final Random rand) {
		throw new UnsupportedOperationException("Cannot modify a QIdentityIntList");
	}

	// Disabled
	@Override
	public TIntList subList(final int begin, final int end) {
		// subList and all toArray variants also throw, without a message.
		throw new UnsupportedOperationException();
	}

	@Override
	public int[] toArray() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int[] toArray(final int offset, final int len) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int[] toArray(final int[] dest) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int[] toArray(final int[] dest, final int offset, final int len) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int[] toArray(final int[] dest, final int source_pos, final int dest_pos, final int len) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void fill(final int val) {
		throw new UnsupportedOperationException("Cannot modify a QIdentityIntList");
	}

	@Override
	public void fill(final int fromIndex, final int toIndex, final int val) {
		throw new UnsupportedOperationException("Cannot modify a QIdentityIntList");
	}
}
