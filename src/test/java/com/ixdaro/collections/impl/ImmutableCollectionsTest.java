/*
 * Checks that each operation on the immutable list, set and map returns a new collection and
 * leaves the receiver unchanged; the original is joined again after the operations to prove this.
 */
package com.ixdaro.collections.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.BitSet;
import java.util.Comparator;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import com.ixdaro.collections.ImmutableList;
import com.ixdaro.collections.ImmutableMap;
import com.ixdaro.collections.ImmutableSet;

public class ImmutableCollectionsTest {

	@Test
	public void testListOperationsLeaveTheOriginal() {
		final ImmutableList<Integer> list = ImmutableArrayList.of(3, 1, 2, 2);
		// The sorted copy is "1,2,2,3", yet the join further down still gives the original
		// "3,1,2,2".
		assertEquals("1,2,2,3", list.sort(Comparator.naturalOrder()).join(","));
		assertEquals("3,1,2,2,4,5,6", list.add(4).add(5, 6).join(","));
		assertEquals("6,2,4,4", list.map(i -> i * 2).join(","));
		assertEquals("3", list.filter(i -> i > 2).join(","));
		// The duplicate 2 collapses, so four elements give a set of three.
		assertEquals(3, list.toSet().size());
		// Each element is the key and the function's result is the value, so 2 maps to 20.
		assertEquals(20, list.toMap(i -> i * 10).get(2));
		final BitSet twos = new BitSet();
		// Bits 2 and 3 are set, which are the indexes of the two 2s in 3,1,2,2.
		twos.set(2, 4);
		assertEquals(twos, list.toBitSet(i -> i == 2));
		assertEquals("3,1,2,2", list.join(","));
		assertEquals("a,b", Stream.of("a", "b").collect(ImmutableArrayList.collector()).join(","));
		assertEquals("A,B", ImmutableLists.map(new String[] { "a", "b" }, String::toUpperCase).join(","));
		assertEquals("b", ImmutableLists.filter(new String[] { "a", "b" }, "b"::equals).join(","));
	}

	@Test
	public void testSetAndMapOperationsLeaveTheOriginal() {
		final ImmutableSet<String> set = ImmutableHashSet.of(java.util.List.of("a", "b"));
		// "a" is already present, so adding c, a and d gives four elements, while the original set
		// keeps two.
		final ImmutableSet<String> more = set.add("c").addAll(ImmutableArrayList.of("a", "d"));
		assertEquals("a,b,c,d", more.toList().sort(Comparator.naturalOrder()).join(","));
		assertEquals(2, set.size());
		assertEquals("A,B", set.map(String::toUpperCase).toList().sort(Comparator.naturalOrder()).join(","));
		assertTrue(set.filter("a"::equals).contains("a"));
		assertFalse(set.filter("a"::equals).contains("b"));
		assertTrue(ImmutableHashSet.<String>empty().isEmpty());

		final ImmutableMap<String, Integer> map = ImmutableHashMap.of(Map.of("a", 1));
		// The map now holds a->1 and b->1, because String::length gives 1 for both "a" and "b".
		final ImmutableMap<String, Integer> put = map.put("b", 1).putAll(set.toMap(String::length));
		assertEquals("a,b", put.keys().toList().sort(Comparator.naturalOrder()).join(","));
		// Both keys hold 1, and values() has size 1, so equal values count once.
		assertEquals(1, put.values().size());
		assertEquals(Map.of("a", 1), map.toMap());
		// Removing a leaves b->1, and adding 1 to each value gives b->2.
		assertEquals(Map.of("b", 2), put.remove("a").mapValues((k, v) -> v + 1).toMap());
		assertEquals(1, put.filterByValue(v -> v > 0).remove("a").size());
		assertEquals(0, ImmutableHashMap.empty().size());

		final ImmutableMap<String, Integer> ab = ImmutableHashMap.of(Map.of("a", 1, "b", 2));
		for (Map.Entry<String, Integer> entry : ab.entrySet()) {
			// Entries of the immutable map reject setValue, and the next line confirms the map is
			// unchanged.
			assertThrows(UnsupportedOperationException.class, () -> entry.setValue(99));
		}
		assertEquals(Map.of("a", 1, "b", 2), ab.toMap());
	}

}
