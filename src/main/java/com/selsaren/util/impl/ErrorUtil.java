package com.selsaren.util.impl;

import java.util.function.Predicate;

/**
 * Facility class to manage errors in the Qfs code.
 *
 *
 */
public class ErrorUtil {

	public static Throwable getRootCause(Throwable error) {
		Throwable root = error;
		Throwable cause;
		// getCause stops on a self-referencing cause, so the loop ends on the deepest cause.
		while((cause = getCause(root)) != null) {
			root = cause;
		}
		return root;
	}
	
	public static boolean anyMatch(Throwable error, Predicate<Throwable> predicate) {
		// The error itself is tested first, so it must be non-null.
		Throwable nextError = error;
		do
		{
			if(predicate.test(nextError)) {
				return true;
			}
		} while((nextError = getCause(nextError)) != null);
		
		return false;
	}
	
	/**
	 * Finds the cause of the throwable.
	 * The result is null if:
	 * <ul>
	 * <li> the throwable does not have any cause associated
	 * <li> the throwable refers to itself
	 * </ul>
	 * @param error the throwable to inspect
	 * @return the cause of the throwable, or null
	 */
	public static Throwable getCause(Throwable error) {
		final Throwable cause = error.getCause();
		return cause == error ? null : cause;
	}

	public static boolean causedBy(Throwable t, Class<? extends Throwable> expectedClass) {
		do {
			if(expectedClass.isInstance(t)) {
				return true;
			}
			// Unlike getRootCause and anyMatch, this follows Throwable.getCause directly.
			t = t.getCause();
		} while(t != null);
		return false;
	}
	
}
