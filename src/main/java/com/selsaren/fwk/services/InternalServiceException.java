package com.selsaren.fwk.services;

/**
 * Unchecked exception thrown when an internal service of the platform cannot be set up or used.
 */
public class InternalServiceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the detail message
	 * @param cause the cause of the failure
	 */
	public InternalServiceException(String message, Throwable cause) {
		super(message, cause);
	}

}
