/*
 * Pins the static AttributeTypes helpers on int type codes: the fixed value of one code, splitting
 * a code into its content type and array flag, mapping codes to Java classes and names, listing
 * several codes as text, and rejecting a code it does not know.
 */
package com.selsaren.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class AttributeTypesTest {

	@Test
	public void testCodesClassesAndNames() {
		assertEquals(0x3200, AttributeTypes.TYPE_INT);
		assertEquals(AttributeTypes.CONTENT_DOUBLE, AttributeTypes.getContentType(AttributeTypes.TYPE_DOUBLE_ARRAY));
		assertTrue(AttributeTypes.isArray(AttributeTypes.TYPE_STRING_ARRAY));
		assertFalse(AttributeTypes.isPrimitive(AttributeTypes.TYPE_STRING));
		assertEquals(long.class, AttributeTypes.getTypeClass(AttributeTypes.TYPE_LONG));
		// A code built by createType from CONTENT_FLOAT with both flags false maps to the boxed
		// Float, whereas TYPE_LONG maps to primitive long.
		assertEquals(Float.class, AttributeTypes.getTypeClass(AttributeTypes.createType(AttributeTypes.CONTENT_FLOAT, false, false)));
		assertEquals(boolean[].class, AttributeTypes.getTypeClass(AttributeTypes.TYPE_BOOLEAN_ARRAY));
		assertEquals("double", AttributeTypes.getContentTypeString(AttributeTypes.TYPE_DOUBLE_ARRAY));
		// Each code is rendered as its index, a colon and its name, with lines joined by newlines;
		// the extra 0x20000 bit on the first code shows up as Nullable in the text.
		assertEquals("0: Nullable int\n1: String[]",
				AttributeTypes.toString(new int[] { AttributeTypes.TYPE_INT | 0x20000, AttributeTypes.TYPE_STRING_ARRAY }));
		assertThrows(IllegalArgumentException.class, () -> AttributeTypes.getTypeClass(0x7000));
	}

}
