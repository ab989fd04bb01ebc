package com.syvirel.fwk.util;

import java.io.Serializable;
import java.util.List;

/**
 * Holds the keys of mapped tuples and their positions, and creates the tuples.
 */
public interface IMappedTupleFactory extends Serializable {

	/**
	 * @return the number of keys
	 */
	int getKeyCount();

	/**
	 * @param key a key
	 * @return the position of the key, or -1 when it is not a key of this factory
	 */
	int getKeyPosition(Object key);

	/**
	 * @param position a position
	 * @return the key at that position
	 */
	String getKey(int position);

	/**
	 * @param key a key
	 * @return whether it is a key of this factory
	 */
	boolean containsKey(Object key);

	/**
	 * @return a new tuple whose values are all null
	 */
	IMappedTuple create();

	/**
	 * @param datas the values, one per key in key order; the array is kept
	 * @return a new tuple of those values
	 */
	IMappedTuple create(Object... datas);

	/**
	 * @param datas the values, one per key in key order
	 * @return a new tuple of those values
	 */
	IMappedTuple create(List<?> datas);

	/**
	 * @param additionalKeys the keys to add
	 * @return an enricher adding those keys to the tuples of this factory
	 */
	IMappedTupleEnricher getEnricher(List<String> additionalKeys);

}
