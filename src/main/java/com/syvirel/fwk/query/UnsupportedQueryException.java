package com.syvirel.fwk.query;

import java.text.MessageFormat;

/**
 * Thrown when an {@link IQueryable} does not support a query.
 */
public class UnsupportedQueryException extends QueryException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param query the unsupported query
	 * @param pattern the message, a {@link MessageFormat} pattern
	 * @param params the parameters of the pattern
	 */
	public UnsupportedQueryException(IQuery<?> query, String pattern, Object... params) {
		super(MessageFormat.format(pattern, params));
	}

}
