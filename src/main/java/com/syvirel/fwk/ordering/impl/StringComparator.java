package com.syvirel.fwk.ordering.impl;

import com.syvirel.fwk.ordering.IComparator;

/**
 * Comparator of strings in their natural order, nulls first.
 */
public class StringComparator implements IComparator<String> {

	private static final long serialVersionUID = 1L;

	public static final String type = "STRING";

	@Override
	public String getType() {
		return type;
	}

	@Override
	public int compare(String o1, String o2) {
		if (o1 == null || o2 == null) {
			return o1 == o2 ? 0 : o1 == null ? -1 : 1;
		}
		return o1.compareTo(o2);
	}

}
