/*
 * Checks that a multigraph keeps parallel edges between the same two vertices, that a clone can be
 * changed without touching the original, and that removing a vertex removes its edges.
 */
package com.selsaren.graph.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

public class DirectedMultiGraphTest {

	@Test
	public void testParallelEdgesAndIndependentClone() {
		final DirectedMultiGraph<String, Integer, String> g = new DirectedMultiGraph<>();
		g.put("a", 1);
		g.put("b", 2);
		// Two edges from a to b are both kept and come back in the order they were added.
		g.addEdge("a", "b", "x");
		g.addEdge("a", "b", "y");
		g.addEdge("b", "a", "z");
		assertEquals(List.of("x", "y"), g.getEdge("a", "b"));
		// The flattened edges are sorted before comparing, since only their content is asserted.
		assertEquals(List.of("x", "y", "z"), g.getSingleEdges().stream().sorted().toList());

		// The edits below are made on the clone; the original must keep both a-to-b edges and its
		// b-to-a edge.
		final DirectedMultiGraph<String, Integer, String> clone = g.clone();
		clone.addEdge("a", "b", "w");
		clone.removeEdge("b", "a");
		assertEquals(List.of("x", "y"), g.getEdge("a", "b"));
		assertEquals(List.of("z"), g.getEdge("b", "a"));
		assertEquals(List.of("x", "y", "w"), clone.getEdge("a", "b"));

		// a vertex goes with the edges leaving and reaching it
		g.remove("a");
		assertTrue(g.getEdgesTo("b").isEmpty());
		assertTrue(g.getEdges().isEmpty());
		// The vertex removed from the original is still in the clone.
		assertEquals(Set.of("a", "b"), clone.keySet());
	}

}
