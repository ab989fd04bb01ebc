package com.syvirel.fwk.query;

import java.util.Set;

/**
 * A class is {@link IQueryable} if instances can be queried.
 * Said otherwise, an {@link IQueryable} instance supports <b>queries</b> operation implicitly offered by the class
 * specification.
 * <p>
 * <b>Implementors can choose to restrict the {@link IQuery} types they support.</b>
 * Hence, all {@link IQueryable} instances have to advertise the queries they support, see {@link #getSupportedQueries()}.
 */
public interface IQueryable {
	/**
	 * Executes an {@link IQuery} instance.
	 *
	 * @param <ResultType> Result Type of the query service.
	 * @param query Query instance to execute.
	 * @return The result of the query.
	 * @throws UnsupportedQueryException If the received query is not supported by the current {@link IQueryable} instance.
	 * @throws QueryException Any problem that occurred while executing the query.
	 */
	<ResultType> ResultType execute(IQuery<ResultType> query) throws UnsupportedQueryException, QueryException;

	/**
	 * Gets the names of the supported query plugin types.
	 * <p>
	 * See {@link IQuery}.
	 *
	 * @return the names of the supported query plugin types.
	 * @see IQuery
	 */
	Set<String> getSupportedQueries();
}
