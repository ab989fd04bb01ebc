package com.syvirel.fwk.util;

/**
 * Turns mapped tuples into tuples with additional keys.
 */
public interface IMappedTupleEnricher {

	/**
	 * @param tuple a tuple of the base factory
	 * @return a new tuple with the values of the given one and the additional keys, their values
	 *         being null
	 */
	IMappedTuple enrich(IMappedTuple tuple);

}
