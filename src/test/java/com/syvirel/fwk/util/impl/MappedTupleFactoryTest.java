/*
 * Checks that MappedTupleFactory builds map-like tuples over a fixed, ordered key list, that
 * enrichers add keys after the existing ones, and that a tuple survives Java serialization with
 * its factory usable.
 */
package com.syvirel.fwk.util.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.syvirel.fwk.util.IMappedTuple;

public class MappedTupleFactoryTest {

  @Test
  public void testMappedTuples() {
    final MappedTupleFactory factory = new MappedTupleFactory("a", "b");
    final IMappedTuple tuple = factory.create(1, 2);
    assertEquals(1, tuple.get("a"));
    // A missing key reads as null, and its position is -1.
    assertNull(tuple.get("zz"));
    assertEquals(-1, factory.getKeyPosition("zz"));
    // The key set is fixed: putting an unknown key throws, and removing a key is not supported at
    // all.
    assertThrows(IxdaRoRuntimeException.class, () -> tuple.put("zz", 3));
    assertThrows(UnsupportedOperationException.class, () -> tuple.remove("a"));
    // Duplicate key names are rejected when the factory is built.
    assertThrows(IllegalArgumentException.class, () -> new MappedTupleFactory("a", "b", "a"));
    // The enricher gives a tuple with the extra key "c", which can then be set.
    final IMappedTuple enriched = factory.getEnricher(List.of("c")).enrich(tuple);
    enriched.put("c", 3);
    assertEquals(Map.of("a", 1, "b", 2, "c", 3), enriched);
    // Keys keep the factory's order, with the added key last.
    assertEquals(List.of("a", "b", "c"), new ArrayList<>(enriched.keySet()));
  }

  @Test
  public void testSerializationRoundTrip() throws Exception {
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(new MappedTupleFactory("a", "b").create(1, 2));
    }
    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
      final MappedTuple copy = (MappedTuple) in.readObject();
      assertEquals(Map.of("a", 1, "b", 2), copy);
      // After the round trip the copy's factory still builds an enricher, and the enriched tuple
      // keeps the old value of "b".
      assertEquals(2, copy.factory.getEnricher(List.of("c")).enrich(copy).get("b"));
    }
  }

}
