package com.syvirel.fwk.query;

/**
 * A query registered in an {@link IContinuouslyQueryable}.
 *
 * @param <ResultType> Result Type of the query.
 * @param <UpdateType> Type of the updates of the query.
 */
public interface IContinuousQuery<ResultType, UpdateType extends IContinuousQueryUpdate<ResultType>> {

}
