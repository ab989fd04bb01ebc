package com.syvirel.fwk.ordering;

/**
 * A comparator following the natural order of the objects.
 */
public interface INaturalOrderComparator<T> extends IComparator<T> {

}
