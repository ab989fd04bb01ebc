package com.syvirel.fwk.query.impl;

import com.syvirel.fwk.query.IAttachedQuery;
import com.syvirel.fwk.query.IQuery;
import com.syvirel.fwk.query.QueryException;

/**
 * Base class for extended plugin values of type
 * {@link IAttachedQuery}.
 *
 * @param <ResultType>    Type of the result of the query.
 * @param <SessionType>   Type of the session attached to the query.
 * @param <QueryType>     Type of the originating query.
 *
 */
public abstract class AAttachedQuery<ResultType, SessionType, QueryType extends IQuery<ResultType>> implements IAttachedQuery<ResultType> {

	/** Serial UID. */
	private static final long serialVersionUID = 2605279966628368129L;

	/** Originating query from which it was created. */
	protected final QueryType originatingQuery;

	/** Session. */
	protected final SessionType session;

	/**
	 * Constructor.
	 *
	 * @param originatingQuery
	 * @param session
	 */
	public AAttachedQuery(final QueryType originatingQuery, final SessionType session) {
		// Neither argument is checked for null. Both are kept for the life of the instance.
		this.originatingQuery = originatingQuery;
		this.session          = session;
	}

	@Override
	public abstract ResultType execute() throws QueryException;

	@Override
	public QueryType getOriginatingQuery() {
		return originatingQuery;
	}

	/**
	 * @return the session.
	 */
	public SessionType getSession() {
		return session;
	}
}
