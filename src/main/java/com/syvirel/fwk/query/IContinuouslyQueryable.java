package com.syvirel.fwk.query;

import java.util.Collection;
import java.util.Properties;
import java.util.Set;
import java.util.function.Predicate;

/**
 * {@link IContinuouslyQueryable} provides the capability of query continuously.
 *
 */
public interface IContinuouslyQueryable extends IQueryable {

	/**
	 * Registers a new continuous {@link IQuery}.
	 * The query will be registered under the specified <b>queryName</b>, allowing
	 * to reference it when using {@link #getContinuousQuery(String)} or {@link #unregisterContinuousQuery(String)}.
	 * When updates matching the given query are received, events are sent to the registered listeners.
	 * Usually those events represent a difference between the previous result of the query execution
	 * and the current one, depending on how the implementation works internally.
	 *
	 * @param <ResultType> Result Type of the query result.
	 * @param queryName Name that will be used to refer to the query after its registration.
	 * @param query Query to register (must be supported by {@link #getSupportedQueries()}.
	 * @param properties Optional properties.
	 * @param listeners Listeners that will be notified of query results.
	 * @param filter A predicate used to pre-filter update.
	 * @return A new {@link IContinuousQuery} instance.
	 * @throws UnsupportedQueryException If the query is not supported.
	 * @throws QueryException If the registration fails.
	 */
	<ResultType, UpdateType extends IContinuousQueryUpdate<ResultType>> IContinuousQuery<ResultType, UpdateType> registerContinuousQuery(String                     queryName,
																													    IQuery<ResultType>         query,
																															Properties                 properties,
																															Collection<? extends IContinuousQueryListener<ResultType, UpdateType>> listeners,
																															Predicate<Object>           filter) throws UnsupportedQueryException, QueryException;


	/**
	 * Registers a new continuous {@link IQuery}, without pre-filtering of the updates.
	 * The query will be registered under the specified <b>queryName</b>, allowing
	 * to reference it when using {@link #getContinuousQuery(String)} or {@link #unregisterContinuousQuery(String)}.
	 * When updates matching the given query are received, events are sent to the registered listeners.
	 * Usually those events represent a difference between the previous result of the query execution
	 * and the current one, depending on how the implementation works internally.
	 *
	 * @param <ResultType> Result Type of the query result.
	 * @param queryName Name that will be used to refer to the query after its registration.
	 * @param query Query to register (must be supported by {@link #getSupportedQueries()}.
	 * @param properties Optional properties.
	 * @param listeners Listeners that will be notified of query results.
	 * @return A new {@link IContinuousQuery} instance.
	 * @throws UnsupportedQueryException If the query is not supported.
	 * @throws QueryException If the registration fails.
	 */
    default <ResultType, UpdateType extends IContinuousQueryUpdate<ResultType>> IContinuousQuery<ResultType, UpdateType> registerContinuousQuery(String                     queryName,
                                                                                                                                    IQuery<ResultType>         query,
                                                                                                                                    Properties                 properties,
                                                                                                                                    Collection<? extends IContinuousQueryListener<ResultType, UpdateType>> listeners) throws UnsupportedQueryException, QueryException {
        // The filter accepts every update, so this overload behaves like the five-argument form
        // with no pre-filtering. Implementors only need to provide that form.
        return registerContinuousQuery(queryName, query, properties, listeners, o -> true);
    }


	/**
	 * @return The set of names of all registered continuous queries.
	 * @see IContinuouslyQueryable#registerContinuousQuery(String, IQuery, Properties, Collection)
	 */
	Set<String> registeredContinuousQueryNames();


	/**
	 * Get the {@link IContinuousQuery} associated to a <b>queryName</b>.
	 * @param <R> Query result type.
	 * @param <U> Query update type.
	 * @param queryName Name of the registered continuous query.
	 * @return The continuous query associated to the <b>queryName</b>.
	 */
	<R, U extends IContinuousQueryUpdate<R>> IContinuousQuery<R, U> getContinuousQuery(String queryName);


	/**
	 * Stops and removes a continuous query.
	 *
	 * @param queryName Name of the registered continuous query.
	 */
	void unregisterContinuousQuery(String queryName);


	/**
	 * Stops and removes all the registered continuous queries.
	 */
	void unregisterAllContinuousQueries();
}
