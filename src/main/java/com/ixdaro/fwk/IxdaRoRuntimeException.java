package com.ixdaro.fwk;

import java.text.MessageFormat;

/**
 * Unchecked exception thrown by the framework when an operation fails in a way the caller is not
 * expected to recover from.
 */
public class IxdaRoRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the detail message
	 */
	public IxdaRoRuntimeException(String message) {
		super(message);
	}

	/**
	 * @param cause the cause of the failure
	 */
	public IxdaRoRuntimeException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param message the detail message
	 * @param cause the cause of the failure
	 */
	public IxdaRoRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param cause the cause of the failure
	 * @param pattern a {@link MessageFormat} pattern for the detail message
	 * @param args the arguments of the pattern
	 */
	public IxdaRoRuntimeException(Throwable cause, String pattern, Object... args) {
		super(MessageFormat.format(pattern, args), cause);
	}

}
