package com.syvirel.fwk.ordering.impl;

/**
 * Comparator of objects by their toString() representations ignoring case, the case only breaking
 * ties; nulls first.
 */
public class AlphabeticalComparator extends ToStringComparator {

	private static final long serialVersionUID = 1L;

	public static final String type = "ALPHABETICAL";

	@Override
	public String getType() {
		return type;
	}

	@Override
	protected int compareStrings(String s1, String s2) {
		final int order = s1.compareToIgnoreCase(s2);
		return order != 0 ? order : s1.compareTo(s2);
	}

}
