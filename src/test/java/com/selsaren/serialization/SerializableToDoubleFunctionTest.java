/*
 * Checks that a lambda typed as SerializableToDoubleFunction can be written with Java
 * serialization and read back as a function that still works, together with the value it captured.
 */
package com.selsaren.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

public class SerializableToDoubleFunctionTest {

	@SuppressWarnings("unchecked")
	@Test
	public void testSurvivesSerialization() throws Exception {
		final double factor = 2.5;
		// The lambda captures factor, so the round trip must carry the captured 2.5 as well; "abc"
		// then gives 3 * 2.5 = 7.5.
		final SerializableToDoubleFunction<String> f = s -> s.length() * factor;
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(f);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			assertEquals(7.5, ((SerializableToDoubleFunction<String>) in.readObject()).applyAsDouble("abc"));
		}
	}

}
