package com.syvirel.fwk.ordering.impl;

/**
 * Comparator of strings in their natural order, nulls first.
 */
public class StringComparator extends ToStringComparator {

	private static final long serialVersionUID = 1L;

	public static final String type = "STRING";

	@Override
	public String getType() {
		return type;
	}

}
