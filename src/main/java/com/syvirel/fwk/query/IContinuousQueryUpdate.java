package com.syvirel.fwk.query;

/**
 * An update sent by a continuous query.
 *
 * @param <ResultType> Result Type of the query.
 */
public interface IContinuousQueryUpdate<ResultType> {

}
