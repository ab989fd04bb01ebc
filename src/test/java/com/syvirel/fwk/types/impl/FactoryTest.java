package com.syvirel.fwk.types.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.ixdaro.fwk.IxdaRoRuntimeException;

public class FactoryTest {

	@Test
	public void testCreateChoosesTheConstructorByTheArgumentTypes() {
		final Factory<StringBuilder> factory = new Factory<>(StringBuilder.class);
		assertEquals("", factory.create().toString());
		// (String) and (CharSequence) both fit: the most specific is used
		assertEquals("ab", factory.create("ab").toString());
		assertEquals("cd", factory.create(new StringBuffer("cd")).toString());
		assertEquals(32, factory.create(32).capacity());
		// a null fits the reference parameters only; the constructor's exception comes unchanged
		assertThrows(NullPointerException.class, () -> factory.create((Object) null));
		assertThrows(IxdaRoRuntimeException.class, () -> factory.create(1.5));
		assertThrows(IxdaRoRuntimeException.class, () -> factory.create("a", "b"));
	}

}
