/*
 * Checks that PropertyRegistry.getBoolean falls back to the given default when the system property
 * is absent, and otherwise reads the property's value.
 */
package com.ixdaro.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.ixdaro.properties.impl.IxdaRoProperty;

public class PropertyRegistryTest {

	@Test
	public void testGetBooleanReadsTheSystemPropertyOrTheDefault() {
		final IxdaRoProperty property = IxdaRoProperty.LOG_SUPPRESSED_PROPERTY;
		final String key = property.getKey();
		assertEquals("completer.log.suppressed", key);
		try {
			System.clearProperty(key);
			assertTrue(PropertyRegistry.getBoolean(property, true));
			// The value " false " is padded with spaces and is still read as false, overriding the
			// default of true.
			System.setProperty(key, " false ");
			assertFalse(PropertyRegistry.getBoolean(property, true));
			System.setProperty(key, "true");
			assertTrue(PropertyRegistry.getBoolean(property, false));
		} finally {
			// The property is cleared so that no other test sees the value set here.
			System.clearProperty(key);
		}
	}

}
