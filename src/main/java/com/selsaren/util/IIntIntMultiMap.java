package com.selsaren.util;

import gnu.trove.TIntCollection;

/**
 * A map from int keys to collections of int values.
 *
 * @param <C> type of the collections of values
 */
public interface IIntIntMultiMap<C extends TIntCollection> {

	/**
	 * Adds a value to the collection of the key.
	 */
	void putValue(int key, int value);

	/**
	 * Adds values to the collection of the key.
	 */
	void putValues(int key, TIntCollection values);

	/**
	 * Removes a value from the collection of the key.
	 *
	 * @return true if the collection changed
	 */
	boolean removeValue(int key, int value);

	/**
	 * Removes values from the collection of the key.
	 *
	 * @return true if the collection changed
	 */
	boolean removeValues(int key, TIntCollection values);

}
