/*
 * Checks QfsProperties: building Properties from key and value pairs, and loading a properties
 * file by name from the class path, where a missing name makes hasProperties return false and
 * loadProperties throw the framework's runtime exception with the name in its message.
 */
package com.selsaren.util.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.ixdaro.fwk.IxdaRoRuntimeException;

public class QfsPropertiesTest {

	@Test
	public void testToProps() {
		final Properties props = QfsProperties.toProps("a", "1", "b", "2");
		assertEquals("1", props.getProperty("a"));
		assertEquals("2", props.getProperty("b"));
		// An odd number of arguments leaves a key without a value and is rejected.
		assertThrows(IllegalArgumentException.class, () -> QfsProperties.toProps("a"));
	}

	@Test
	public void testLoadPropertiesFromTheClassPathAndFromAMissingName() {
		// Relies on a qfs-test.properties resource on the test class path that holds name=value
		// and other=second.
		assertTrue(QfsProperties.hasProperties("qfs-test.properties"));
		final Properties props = QfsProperties.loadProperties("qfs-test.properties");
		assertEquals("value", props.getProperty("name"));
		assertEquals("second", props.getProperty("other"));

		assertFalse(QfsProperties.hasProperties("missing.properties"));
		final IxdaRoRuntimeException e = assertThrows(IxdaRoRuntimeException.class,
				() -> QfsProperties.loadProperties("missing.properties"));
		assertTrue(e.getMessage().contains("missing.properties"));
	}

}
