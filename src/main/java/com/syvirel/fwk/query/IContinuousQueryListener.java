package com.syvirel.fwk.query;

/**
 * Listener of the updates of a continuous query.
 *
 * @param <ResultType> Result Type of the query.
 * @param <UpdateType> Type of the updates of the query.
 */
public interface IContinuousQueryListener<ResultType, UpdateType extends IContinuousQueryUpdate<ResultType>> {

}
