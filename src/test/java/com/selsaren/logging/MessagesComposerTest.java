/*
 * Checks that getLogger names the logger after the class and returns the same logger for repeated
 * calls with one class.
 */
package com.selsaren.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

public class MessagesComposerTest {

	@Test
	public void testGetLoggerIsNamedByClass() {
		assertEquals(MessagesComposerTest.class.getName(), MessagesComposer.getLogger(MessagesComposerTest.class).getName());
		assertSame(MessagesComposer.getLogger(String.class), MessagesComposer.getLogger(String.class));
	}

}
