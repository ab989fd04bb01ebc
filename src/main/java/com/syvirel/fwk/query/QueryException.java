package com.syvirel.fwk.query;

/**
 * Thrown when a query cannot be executed.
 */
public class QueryException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the detail message
	 */
	public QueryException(String message) {
		super(message);
	}

}
