/*
 * Checks small static helpers: QfsArrays for maps, joins, copies, cross joins and int array
 * operations; QfsStrings for escaped joining and splitting, escaping, edit distance, templates and
 * regex extraction; QfsClass for resolving generic type parameters and supertypes; QfsMaps for
 * two-level maps; and QfsToStringBuilder.
 */
package com.selsaren.util.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;

public class QfsHelpersTest {

	@Test
	public void testArrays() {
		assertEquals(Map.of("a", 1, "b", 2), QfsArrays.mutableMap("a", 1, "b", 2));
		// Keys and values are given in pairs, so an odd count of arguments is rejected.
		assertThrows(IllegalArgumentException.class, () -> QfsArrays.mutableMap("a"));
		assertEquals("1-2-3", QfsArrays.join("-", 1, 2, 3).toString());
		// The range 1 to 3 is half open: "b" and "c" at indexes 1 and 2 are dropped, while "d" at
		// index 3 is kept.
		assertArrayEquals(new String[] { "a", "d" }, QfsArrays.copyButRange(new String[] { "a", "b", "c", "d" }, 1, 3));
		// Removing every element gives null, not an empty array.
		assertNull(QfsArrays.copyButRange(new String[] { "a" }, 0, 1));
		// The cross join yields each combination with the first array varying fastest: a1, b1, a2,
		// b2.
		assertEquals(List.of("a1", "b1", "a2", "b2"),
				StreamSupport.stream(QfsArrays.crossJoinObjects(List.of(new Object[] { "a", "b" }, new Object[] { 1, 2 })).spliterator(), false)
						.map(t -> "" + t[0] + t[1]).collect(Collectors.toList()));
		assertTrue(QfsArrays.isSorted(new int[] { 1, 2, 2, 3 }));
		assertFalse(QfsArrays.isSorted(new int[] { 2, 1 }));
		final int[] reversed = QfsArrays.concat(new int[] { 1 }, new int[] { 2, 3 });
		QfsArrays.reverse(reversed);
		assertArrayEquals(new int[] { 3, 2, 1 }, reversed);
		assertEquals(3, QfsArrays.max(reversed));
	}

	@Test
	public void testStrings() {
		// ',' is the separator and '#' the escape, so the comma inside "a,b" becomes "#," and the
		// result is a#,,b,c.
		final String joined = QfsStrings.joinAndEscape(',', '#', "a,b", "c");
		assertEquals("a#,,b,c", joined);
		assertArrayEquals(new String[] { "a,b", "c" }, QfsStrings.splitAndUnescape(joined, ',', '#'));
		// The separator and the escape character must differ.
		assertThrows(IllegalArgumentException.class, () -> QfsStrings.joinAndEscape(',', ',', "a"));
		// split keeps the escape character in its parts, so the escaped ; stays as \; inside the
		// first part.
		assertArrayEquals(new String[] { "a\\;b", "c" }, QfsStrings.split("a\\;b;c", ";", '\\'));
		assertEquals("a\\,b", QfsStrings.escape("a,b", ',', '\\'));
		assertEquals("a,b", QfsStrings.unescape("a\\,b", ',', '\\'));
		// With $ as the escape, only the separator gets an escape in front; the $ before c stays
		// as it is, and unescape turns the text back.
		assertEquals("a$,b$c", QfsStrings.escape("a,b$c", ',', '$'));
		assertEquals("a,b$c", QfsStrings.unescape("a$,b$c", ',', '$'));
		assertEquals("price\\$5,x", QfsStrings.escape("price$5,x", '$', '\\'));
		assertEquals("price$5,x", QfsStrings.unescape("price\\$5,x", '$', '\\'));
		// join refuses a part that contains the separator, here "b,c".
		assertThrows(IllegalArgumentException.class, () -> QfsStrings.join(v -> v, ",", "a", "b,c"));
		// Three edits: K to s, e to i, and g added at the end.
		assertEquals(3, QfsStrings.distanceLevenshtein("Kitten", "sitting"));
		// %{v} is filled from the map without $1 being read as a group reference, and %n becomes
		// the platform line separator.
		assertEquals("$1 done" + System.lineSeparator(), QfsStrings.format("%{v} done%n", Map.of("v", "$1")));
		// Returns the first capturing group of the pattern's match.
		assertEquals("42", QfsStrings.getSubstringFromPattern("id=42;", "id=(\\d+)"));
	}

	/** A list whose element type is bound in its superclass. */
	static class Names extends ArrayList<String> {
		private static final long serialVersionUID = 1L;
	}

	@Test
	public void testClassMapsAndToString() {
		// Names binds E to String through its superclass, which resolves alike through List and
		// AbstractList; raw ArrayList leaves E unbound, so the result is null.
		assertEquals(String.class, QfsClass.getRuntimeParameterType(Names.class, List.class, "E"));
		assertEquals(String.class, QfsClass.getRuntimeParameterType(Names.class, java.util.AbstractList.class, "E"));
		assertNull(QfsClass.getRuntimeParameterType(ArrayList.class, List.class, "E"));
		// The stream also reaches interfaces of supertypes, such as RandomAccess from ArrayList.
		assertTrue(QfsClass.getExtendedClassesAndImplementedInterfaces(Names.class).anyMatch(RandomAccess.class::equals));

		final Map<String, Map<String, Integer>> map = new HashMap<>();
		// put makes the inner map with the given factory and returns the previous value: null at
		// first, then 1.
		assertNull(QfsMaps.put("a", "x", 1, map, HashMap::new));
		assertEquals(1, QfsMaps.put("a", "x", 2, map, HashMap::new));
		assertEquals(2, QfsMaps.remove("a", "x", map));
		// Removing the last inner entry also drops the outer key.
		assertTrue(map.isEmpty());

		// The class's simple name comes first, and entries with null values are left out.
		assertEquals("QfsHelpersTest [a=1]", new QfsToStringBuilder(this).append("a", 1).append("b", null).toString());
		assertEquals("QfsHelpersTest []", new QfsToStringBuilder(this).toString());
	}

}
