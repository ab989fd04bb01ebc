package com.syvirel.fwk.query;

import com.syvirel.fwk.types.IExtendedPluginValue;

/**
 * "Attached query" plugin value interface.
 * <p>
 * {@link IQuery} values of the {@link IQueryable} being executed are passed
 * to factory instances of this extended plugin to produce the (attached) query
 * to evaluate.
 *
 * @see IExtendedPluginValue
 * @see IQueryable
 *
  * @param <ResultType> Type of the result of the query.
 *
 */
public interface IAttachedQuery<ResultType> extends IExtendedPluginValue {

	/**
	 * @return The query from which this instance was created.
	 */
	IQuery<ResultType> getOriginatingQuery();

	/**
	 * Execute the query.
	 *
	 * @return Query result.
	 * @throws QueryException Any problem that occurred while executing the query.
	 */
	ResultType execute() throws QueryException;

}
