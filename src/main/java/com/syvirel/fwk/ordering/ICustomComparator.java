package com.syvirel.fwk.ordering;

import java.util.List;

/**
 * A comparator that puts given objects first and others last, ordering the rest by another
 * comparator.
 */
public interface ICustomComparator<T> extends IComparator<T> {

	/**
	 * @return the objects ordered first, in that order
	 */
	List<T> getFirstObjects();

	/**
	 * @return the objects ordered last, in that order
	 */
	List<T> getLastObjects();

	/**
	 * @param firstObjects the objects ordered first, in that order
	 */
	void setFirstObjects(List<T> firstObjects);

	/**
	 * @param lastObjects the objects ordered last, in that order
	 */
	void setLastObjects(List<T> lastObjects);

}
