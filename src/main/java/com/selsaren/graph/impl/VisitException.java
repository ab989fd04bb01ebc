package com.selsaren.graph.impl;

/**
 * Thrown when the visit of a graph fails.
 */
public class VisitException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the detail message
	 */
	public VisitException(String message) {
		super(message);
	}

	/**
	 * @param message the detail message
	 * @param cause the cause of the failure
	 */
	public VisitException(String message, Throwable cause) {
		super(message, cause);
	}

}
