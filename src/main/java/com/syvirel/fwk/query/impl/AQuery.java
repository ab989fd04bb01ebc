package com.syvirel.fwk.query.impl;

import com.syvirel.fwk.query.IQuery;

/**
 * Base class for extended plugin values of type
 * {@link IQuery}.
 *
 * @param <ResultType>    Type of the result of the query.
 *
 */
public abstract class AQuery<ResultType> implements IQuery<ResultType> {

	/** Serial UID. */
	private static final long serialVersionUID = 7287059405784209071L;

	
}
