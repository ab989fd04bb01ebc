package com.syvirel.fwk.ordering.impl;

import com.syvirel.fwk.ordering.IComparator;

/**
 * Comparator of objects by their toString() representations, nulls first.
 */
public class ToStringComparator implements IComparator<Object> {

	private static final long serialVersionUID = 1L;

	public static final String type = "ToString";

	@Override
	public String getType() {
		return type;
	}

	@Override
	public int compare(Object o1, Object o2) {
		if (o1 == null || o2 == null) {
			return o1 == o2 ? 0 : o1 == null ? -1 : 1;
		}
		return compareStrings(o1.toString(), o2.toString());
	}

	/**
	 * @return the order of the representations of two objects
	 */
	protected int compareStrings(String s1, String s2) {
		return s1.compareTo(s2);
	}

}
