/*
 * Checks the visit orders, roots and leaves that the organizer finds on a small directed graph
 * with edges a to b, a to c and b to d. Each call gets a freshly built graph, and the visitor
 * lambda records vertex keys in the order they are visited.
 */
package com.selsaren.graph.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.selsaren.graph.IDirectedGraphVisitor.VisitDirection;

public class DirectedGraphVisitOrganizerTest {

	/** a -> b, a -> c, b -> d */
	private static DirectedGraph<String, Integer, String> graph() {
		final DirectedGraph<String, Integer, String> g = new DirectedGraph<>();
		for (String k : new String[] { "a", "b", "c", "d" }) {
			// Every vertex has value 0; only the keys and edges matter to the asserted orders.
			g.put(k, 0);
		}
		g.setEdge("a", "b", "ab");
		g.setEdge("a", "c", "ac");
		g.setEdge("b", "d", "bd");
		return g;
	}

	@Test
	public void testVisitOrders() throws VisitException {
		final DirectedGraphVisitOrganizer<String, Integer, String> organizer = new DirectedGraphVisitOrganizer<>();
		final List<String> visited = new ArrayList<>();
		// DIRECT gives a, b, c, d: a first, then its targets b and c, then d, which is reached
		// from b.
		organizer.accept(graph(), (k, v) -> visited.add(k), VisitDirection.DIRECT);
		assertEquals(List.of("a", "b", "c", "d"), visited);

		visited.clear();
		organizer.accept(graph(), (k, v) -> visited.add(k), VisitDirection.INDIRECT);
		// INDIRECT gives c, d, b, a: every vertex comes after all the vertices its edges lead to,
		// so b follows d and a comes last.
		assertEquals(List.of("c", "d", "b", "a"), visited);

		visited.clear();
		// Depth first with natural order goes down a, b, d before going back to c, the second
		// child of a.
		organizer.acceptDepthFirst(graph(), (k, v) -> visited.add(k), VisitDirection.DIRECT, Comparator.naturalOrder());
		assertEquals(List.of("a", "b", "d", "c"), visited);

		// Only a has no incoming edge; c and d are the only vertices without outgoing edges.
		assertEquals(List.of("a"), organizer.getRoots(graph()));
		assertEquals(List.of("c", "d"), organizer.getLeaves(graph()));
	}

}
