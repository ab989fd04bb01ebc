/*
 * Checks the comparators built by type name through the extended plugin of IComparator, sorting
 * small lists and checking that each comparator reports its own type key.
 */
package com.syvirel.fwk.ordering.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.syvirel.fwk.Registry;
import com.syvirel.fwk.ordering.IComparator;

public class ComparatorExtendedPluginTest {

	@SuppressWarnings("unchecked")
	private static List<Object> sorted(String type, List<?> args, Object... values) {
		// The argument list is spread into the factory's varargs, so "Custom" gets its two lists
		// as two arguments.
		final IComparator<Object> comparator = Registry.getExtendedPlugin(IComparator.class).valueOf(type).create(args.toArray());
		final List<Object> list = new ArrayList<>(Arrays.asList(values));
		list.sort(comparator);
		return list;
	}

	@Test
	public void testComparatorsByType() {
		// Values in the first list sort first, those in the second list last, and the rest between
		// in natural order: "z", then "b", "c", then "a".
		assertEquals(List.of("z", "b", "c", "a"), sorted("Custom", List.of(List.of("z"), List.of("a")), "b", "z", "a", "c"));
		// Nulls come first and numbers of different classes are ordered by value: 2, 2.5, then 3L.
		assertEquals(Arrays.asList(null, 2, 2.5, 3L), sorted("NaturalOrder", List.of(), 3L, 2, 2.5, null));
		assertEquals(List.of(3, 2, 1), sorted("ReverseOrder", List.of(), 1, 3, 2));
		// Plain string order puts "B" before "a".
		assertEquals(Arrays.asList(null, "B", "a"), sorted("STRING", List.of(), "a", null, "B"));
		// Case is ignored first, and on a tie "B" comes before "b".
		assertEquals(List.of("a", "B", "b"), sorted("ALPHABETICAL", List.of(), "b", "B", "a"));
		// Values are compared as text, so "10" sorts before "9".
		assertEquals(List.of(10, 9), sorted("ToString", List.of(), 9, 10));
		assertEquals(List.of(Path.of("a/b"), Path.of("a0")), sorted("PATH", List.of(), Path.of("a0"), Path.of("a/b")));
		for (String type : List.of("Custom", "NaturalOrder", "ReverseOrder", "STRING", "ALPHABETICAL", "ToString")) {
			// Each type built without arguments reports the same key it was looked up by.
			assertEquals(type, Registry.getExtendedPlugin(IComparator.class).valueOf(type).create().getType());
		}
	}

}
