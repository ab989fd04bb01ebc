/*
 * Checks that Registry.create builds a new default implementation for an interface, picks a
 * constructor that fits the given arguments, and fails with a message naming the interface when it
 * finds no implementation class.
 */
package com.syvirel.fwk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.ixdaro.tracing.trace.ISpan;
import com.ixdaro.tracing.trace.impl.Span;
import com.selsaren.msg.csv.ICSVSourceConfiguration;
import com.selsaren.msg.csv.impl.CSVSourceConfiguration;
import com.selsaren.util.ILatch;
import com.selsaren.util.impl.Latch;
import com.syvirel.fwk.format.IFormatter;

public class RegistryTest {

	@Test
	public void testCreateBuildsANewDefaultImplementation() {
		final ISpan span = Registry.create(ISpan.class);
		assertInstanceOf(Span.class, span);
		// A second call gives a distinct object, so each create builds a fresh instance.
		assertNotSame(span, Registry.create(ISpan.class));
		assertInstanceOf(Latch.class, Registry.create(ILatch.class));
		// a null argument fits the (Properties) constructor
		final ICSVSourceConfiguration configuration = Registry.create(ICSVSourceConfiguration.class, (Properties) null);
		assertInstanceOf(CSVSourceConfiguration.class, configuration);
		// With null properties the configuration still reports a buffer size of 64.
		assertEquals(64, configuration.getBufferSize());
		final IxdaRoRuntimeException e = assertThrows(IxdaRoRuntimeException.class, () -> Registry.create(IFormatter.class));
		// The message ends with the fully qualified name of the interface.
		assertEquals("Could not determine Quartet Type implementation class for com.syvirel.fwk.format.IFormatter", e.getMessage());
	}

}
