package com.syvirel.fwk.ordering;

import com.syvirel.fwk.types.IExtendedPluginValue;

import java.util.Comparator;

/**
 * Comparator plugin value interface.
 * <p>
 * A tag interface identifying a plugin used to order various data structures
 * used by the framework.
 *
 * @see IExtendedPluginValue
 * @see Comparator
 */
public interface IComparator<T> extends IExtendedPluginValue, Comparator<T> {

}
