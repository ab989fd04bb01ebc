/*
 * Exercises a multimap from int keys to int collections, where the subclass supplies each new
 * collection through createCollection; here a TIntHashSet, so repeated values collapse into one.
 */
package com.selsaren.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import gnu.trove.list.array.TIntArrayList;
import gnu.trove.set.hash.TIntHashSet;

public class AMultIntIntCollectionHashMapTest {

	@Test
	public void testPutAndRemoveValues() {
		final AMultIntIntCollectionHashMap<TIntHashSet> map = new AMultIntIntCollectionHashMap<>() {
			@Override
			protected TIntHashSet createCollection() {
				return new TIntHashSet();
			}
		};
		map.putValue(1, 10);
		// The 10 already stored is not added twice, since a set ignores it, leaving {10, 11, 12}.
		map.putValues(1, new TIntArrayList(new int[] { 10, 11, 12 }));
		assertEquals(new TIntHashSet(new int[] { 10, 11, 12 }), map.get(1));
		assertTrue(map.removeValue(1, 10));
		assertFalse(map.removeValue(1, 10));
		// Removing under a key that has no collection returns false rather than failing.
		assertFalse(map.removeValue(2, 10));
		assertTrue(map.removeValues(1, new TIntArrayList(new int[] { 11, 12 })));
		// an emptied collection drops its key
		assertFalse(map.containsKey(1));
	}

}
