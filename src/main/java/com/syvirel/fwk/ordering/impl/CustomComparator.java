/*
 * Orders values by explicit rank. Items in the first list sort before everything else, items in
 * the last list sort after everything else, and the rest go to a fallback comparator, which is
 * natural order unless overridden. The constructors and setters call index() to turn the two lists
 * into the rank map that compare() reads. Nulls sort after all non-null values.
 */
package com.syvirel.fwk.ordering.impl;

import com.syvirel.fwk.ordering.ICustomComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomComparator<T> implements ICustomComparator<T> {

	protected static final long serialVersionUID = 78928767823L;

	public static final String type = "Custom";

	public static final String desc = "Custom Comparator Plugin";


	/**
	 * Set from createFallbackComparator() during construction, so an override cannot rely on its
	 * own subclass's fields.
	 */
	protected final Comparator<T> fallback;

	protected List<T> firstObjects;
	protected List<T> lastObjects;

	/** The index used internally to quickly find item rankings. */
	protected Map<T, Integer> index;

	/**
	 * Constructor
	 */
	public CustomComparator() {
		this.fallback = createFallbackComparator();
		this.firstObjects = new ArrayList<>();
		this.lastObjects = new ArrayList<>();
		this.index = new HashMap<>();
	}

	/**
	 * @return the default comparator used in {@link #compare(Object, Object)} to order the objects
	 * that are neither in {@link #getFirstObjects()} nor in {@link #getLastObjects()}.
	 *
	 **/
	protected Comparator<T> createFallbackComparator(){
		return (Comparator<T>) new NaturalOrderComparator();
	}

	/**
	 * Constructor
	 *
	 * @param firstObjects
	 * @param lastObjects
	 */
	public CustomComparator(List<? extends T> firstObjects, List<? extends T> lastObjects){
		this();
		if (firstObjects != null) {
			this.firstObjects.addAll(firstObjects);
		}
		if (lastObjects != null) {
			this.lastObjects.addAll(lastObjects);
		}
		index();
	}

	@Override
	public int compare(T o1, T o2) {

		// Nulls go last here, unlike NaturalOrderComparator, which puts them first.
		if (o1 == null && o2 == null) {
			return 0;
		} else if (o1 == null) {
			return +1;
		} else if (o2 == null) {
			return -1;
		}

		Integer rank1 = index.get(o1);
		Integer rank2 = index.get(o2);

		// A lone rank is returned as is, and its sign places the item: first-list ranks are
		// negative, so the item goes first, and last-list ranks are positive, so it goes last. For
		// example, with last list [y, z] and x unranked, compare(x, z) returns -32766, so x
		// precedes z.
		if (rank1 != null) {
			if (rank2 != null) {
				return rank1 - rank2;
			} else {
				return rank1;
			}
		} else if (rank2 != null) {
			return -rank2;
		} else {
			return fallback.compare(o1, o2);
		}

	}

	@Override
	public List<T> getFirstObjects() {
		if (firstObjects == null) {
			return Collections.emptyList();
		} else {
			return Collections.unmodifiableList(firstObjects);
		}
	}

	@Override
	public List<T> getLastObjects() {
		if (lastObjects == null) {
			return Collections.emptyList();
		} else {
			return Collections.unmodifiableList(lastObjects);
		}
	}

	@Override
	public void setFirstObjects(List<T> firstObjects) {
		// The list is kept by reference and indexed only here, so later edits show in
		// getFirstObjects() but not in compare() until a setter runs again.
		this.firstObjects = firstObjects;
		index();
	}

	@Override
	public void setLastObjects(List<T> lastObjects) {
		this.lastObjects = lastObjects;
		index();
	}

	/** Builds the internal index used to quickly find item rankings. */
	protected void index() {

		Map<T, Integer> index = new HashMap<T, Integer>();
		if (firstObjects != null) {
			for (int i = 0; i < firstObjects.size(); ++i) {
				T item = firstObjects.get(i);
				// First items rank -32768, -32767 and so on in list order. An item in both lists
				// keeps its last-list rank, because that loop runs second.
				index.put(item, Short.MIN_VALUE + i);
			}
		}

		if (lastObjects != null) {
			for (int i = 0; i < lastObjects.size(); ++i) {
				T item = lastObjects.get(i);
				// For a last list of size n, ranks run from 32767 - n to 32766; for example, [y,
				// z] gives 32765 and 32766.
				index.put(item, Short.MAX_VALUE - lastObjects.size() + i);
			}
		}

		this.index = index;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash and equality cover only the two lists, not the fallback comparator.
		result = prime * result + ((firstObjects == null) ? 0 : firstObjects.hashCode());
		result = prime * result + ((lastObjects == null) ? 0 : lastObjects.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CustomComparator<?> other = (CustomComparator<?>) obj;
		if (firstObjects == null) {
			if (other.firstObjects != null)
				return false;
		} else if (!firstObjects.equals(other.firstObjects))
			return false;
		if (lastObjects == null) {
			if (other.lastObjects != null)
				return false;
		} else if (!lastObjects.equals(other.lastObjects))
			return false;
		return true;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("CustomComparator [firstObjects=");
		builder.append(firstObjects);
		builder.append(", lastObjects=");
		builder.append(lastObjects);
		builder.append(']');
		return builder.toString();
	}

}
