/*
 * Checks the ErrorUtil walks over a throwable's cause chain: finding the root cause, testing each
 * link with a predicate or a type, and taking a single step to the cause.
 */
package com.selsaren.util.impl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

public class ErrorUtilTest {

	@Test
	public void testCauseChainWalks() {
		final IOException root = new IOException("root");
		final RuntimeException top = new RuntimeException(new IllegalStateException(root));
		assertSame(root, ErrorUtil.getRootCause(top));
		assertTrue(ErrorUtil.anyMatch(top, t -> t instanceof IOException));
		assertFalse(ErrorUtil.anyMatch(top, t -> t instanceof Error));
		// causedBy matches a link in the middle of the chain, not only the root.
		assertTrue(ErrorUtil.causedBy(top, IllegalStateException.class));
		assertFalse(ErrorUtil.causedBy(top, Error.class));
		// A throwable without a cause is its own root, and getCause returns null for it.
		assertSame(root, ErrorUtil.getRootCause(root));
		assertNull(ErrorUtil.getCause(root));
	}

}
