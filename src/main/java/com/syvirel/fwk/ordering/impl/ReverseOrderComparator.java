package com.syvirel.fwk.ordering.impl;

import com.syvirel.fwk.ordering.IComparator;

/**
 * Comparator in the reverse of the {@link NaturalOrderComparator natural order}.
 */
public class ReverseOrderComparator implements IComparator<Object> {

	private static final long serialVersionUID = 1L;

	public static final String type = "ReverseOrder";

	/** The order that is reversed */
	protected final NaturalOrderComparator natural = new NaturalOrderComparator();

	@Override
	public String getType() {
		return type;
	}

	@Override
	public int compare(Object o1, Object o2) {
		return natural.compare(o2, o1);
	}

}
