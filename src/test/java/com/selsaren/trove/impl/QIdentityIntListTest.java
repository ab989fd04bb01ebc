/*
 * Checks two fixed int collections through Trove's interfaces: QIdentityIntList, whose value at
 * each index is that index, is compared with an equal TIntArrayList and refuses additions, and
 * QIntSingletonSet holds one value, refuses additions and can only become empty.
 */
package com.selsaren.trove.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import gnu.trove.list.TIntList;
import gnu.trove.list.array.TIntArrayList;
import gnu.trove.set.TIntSet;

public class QIdentityIntListTest {

	@Test
	public void testIdentityListAsTIntList() {
		final TIntList list = new QIdentityIntList(5);
		final TIntArrayList same = new TIntArrayList(new int[] { 0, 1, 2, 3, 4 });
		assertEquals(3, list.get(3));
		assertEquals(10, list.sum());
		// The offset forms of indexOf and lastIndexOf are checked against TIntArrayList rather
		// than fixed numbers, so the identity list must follow Trove's meaning of the offset
		// argument, including a start offset before the searched value.
		assertEquals(same.indexOf(2, 3), list.indexOf(2, 3));
		assertEquals(same.lastIndexOf(3, 4), list.lastIndexOf(3, 4));
		assertEquals(same.lastIndexOf(4, 3), list.lastIndexOf(4, 3));
		assertEquals(same.grep(v -> v % 2 == 0), list.grep(v -> v % 2 == 0));
		assertTrue(list.containsAll(same));
		assertFalse(list.contains(5));
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> list.get(5));
		assertThrows(UnsupportedOperationException.class, () -> list.add(5));
	}

	@Test
	public void testSingletonSetAsTIntSet() {
		final TIntSet set = new QIntSingletonSet(7);
		assertEquals(1, set.size());
		assertTrue(set.contains(7));
		assertArrayEquals(new int[] { 7 }, set.toArray());
		assertFalse(set.containsAll(new int[] { 7, 7 }));
		// retainAll reports whether the set changed: keeping 7 changes nothing, while keeping only
		// 8 removes 7 and leaves the set empty.
		assertFalse(set.retainAll(new TIntArrayList(new int[] { 7 })));
		assertTrue(set.retainAll(new TIntArrayList(new int[] { 8 })));
		assertTrue(set.isEmpty());
		assertFalse(set.iterator().hasNext());
		assertThrows(UnsupportedOperationException.class, () -> set.add(1));
	}

}
