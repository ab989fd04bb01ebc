/*
 * Checks the QfsCollections helpers for filtering, mapping, reducing, turning values into sets,
 * guarding against empty collections, merging, and chaining iterators.
 */
package com.syvirel.fwk.util.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.google.common.collect.Lists;

public class QfsCollectionsTest {

  @Test
  public void testHelpers() {
    assertEquals(List.of(2, 3), QfsCollections.filter(List.of(1, 2, 3), x -> x > 1));
    assertEquals(List.of("1", "2"), QfsCollections.map(List.of(1, 2), String::valueOf));
    assertEquals(6, QfsCollections.reduce(List.of(1, 2, 3), 0, Integer::sum));
    // An array becomes a set, so the duplicate 1 collapses.
    assertEquals(Set.of(1), QfsCollections.castToSet(new Object[] {1, 1}));
    final Set<Object> set = Set.of(2);
    // A value that is already a Set is returned as the same object.
    assertSame(set, QfsCollections.castToSet(set));
    // A lone value that is neither an array nor a collection is rejected.
    assertThrows(IllegalArgumentException.class, () -> QfsCollections.castToSet(7));
    // A null set is replaced by a new one holding the added element.
    assertEquals(Set.of("x"), QfsCollections.addToSet(null, "x"));
    assertThrows(IllegalArgumentException.class, () -> QfsCollections.requireNonEmpty(List.of(), "empty"));
    assertEquals(List.of(1, 2), QfsCollections.merge(ArrayList::new, List.of(1), List.of(2)));
    // The chained iterator walks the lists in order and skips the empty one.
    assertEquals(List.of(1, 2, 3), Lists.newArrayList(QfsCollections.iterator(List.of(1), List.of(), List.of(2, 3))));
  }

}
