package com.syvirel.fwk.ordering.impl;

import com.syvirel.fwk.ordering.INaturalOrderComparator;

import java.util.Objects;

public class NaturalOrderComparator implements INaturalOrderComparator<Object> {

	private static final long serialVersionUID = -8701584526474543342L;

	public static final String type = "NaturalOrder";

	@Override
	public String getType() {
		return type;
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public int compare(Object o1, Object o2) {
		// This also covers both arguments being null. A single null sorts first.
		if(o1 == o2) { //reference test
			return 0;
		} else if (o1 == null) {
			return -1;
		} else if (o2 == null) {
			return +1;
		}

		Class<?> c1 = o1.getClass();
		Class<?> c2 = o2.getClass();

		// Only same-class values reach compareTo, which avoids ClassCastException between
		// unrelated Comparables. Non-Comparable values of the same class are compared by their
		// toString().
		if (c1 == c2) { //Same runtime class: we assume we can safely cast.

			if (o1 instanceof Comparable) {
				Comparable comparable = (Comparable) o1;
				return comparable.compareTo(o2);
			} else {
				return Objects.toString(o1).compareTo(Objects.toString(o2));
			}
		} else {
			// Numbers of different classes are compared by value. Any other mixed pair is ordered
			// by class name, which groups values of one class together.
			if (o1 instanceof Number && o2 instanceof Number) {
				return compareNumbers((Number) o1, (Number) o2);
			} else {
				return c1.getName().compareTo(c2.getName());
			}
		}
	}

	/**
	 * Compares two numbers. <b>Call it only if the arguments are not of the same Java
	 * runtime class!</b>
	 *
	 * @param o1
	 * @param o2
	 */
	protected int compareNumbers(Number o1, Number o2) {

		// We compare integer values and other values separately
		// (in order to avoid inexact conversions of long values into double).

		if ((o1 instanceof Integer && o2 instanceof Long) || (o2 instanceof Integer && o1 instanceof Long)) {
			// Integer against Long is compared as long, so no precision is lost. Every other mixed
			// pair goes through double, which loses precision for long values beyond 2^53.
			long v1 = o1.longValue();
			long v2 = o2.longValue();
			return Long.compare(v1, v2);
		} else {
			double v1 = o1.doubleValue();
			double v2 = o2.doubleValue();
			return Double.compare(v1, v2);
		}
	}

	@Override
	public int hashCode() {
		return NaturalOrderComparator.class.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// All instances are equal, which is consistent with the class-constant hashCode.
		return obj != null && obj.getClass() == NaturalOrderComparator.class;
	}

}
