package com.selsaren.graph.impl;

import com.selsaren.graph.IDirectedGraph;
import com.selsaren.graph.IDirectedGraphVisitor;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Class that can visit all the vertices of a graph in a "smart" order: if there's an edge between
 * vertices v1 and v2, then v1 is visited before v2 if the visitor takes direct dependency vectors
 * and, therefore, v2 is visited before v1 if the visitor takes indirect dependency vectors.
 * 
 * @param <K> type of keys of the IDirectedGraph to visit
 * @param <V> type of values of the IDirectedGraph to visit
 * @param <E> type of edges of the IDirectedGraph to visit
 */
public class DirectedGraphVisitOrganizer<K, V, E> {
	/**
	 * Schedule the order of the visit of the graph
	 */
	public void accept(IDirectedGraph<K, V, E> g, IDirectedGraphVisitor<K, V, E> visitor,
			IDirectedGraphVisitor.VisitDirection direction) throws VisitException {

		// Generate the graph map
		Map<K, Map<K, Boolean>> dependencies = generateEdgesDependencies(g, direction);

		// Visit
		this.acceptDependencies(g, visitor, dependencies);
	}

	/**
	 * Create a map representing the dependencies between vertices linked to the graph
	 */
	public Map<K, Map<K, Boolean>> generateEdgesDependencies(IDirectedGraph<K, V, E> g,
			IDirectedGraphVisitor.VisitDirection direction) {
		// Maps each vertex to the set of vertices that must be visited before it. The Boolean is
		// always true, so only the keys matter.
		Map<K, Map<K, Boolean>> dependencies = new HashMap<K, Map<K, Boolean>>();
		// Initialize values dependencies map
		for (K k : g.keySet()) {
			// Every vertex gets an entry, even with no edges. This way isolated vertices are still
			// visited, and get(requires) below finds a map for every key of g.
			dependencies.put(k, new HashMap<K, Boolean>());
		}

		for (K e1 : g.keySet()) {
			for (K e2 : g.getEdgesFrom(e1).keySet()) {

				// The vertices processed later depending the direction chosen
				K requires = null, isRequired = null;

				// Determine if e2 requires e1 or reverse
				switch (direction) {
				// Edge e1 -> e2 makes e2 wait for e1, so e1 is visited first.
				case DIRECT:
					requires = e2;
					isRequired = e1;
					break;
				// Reversed: edge e1 -> e2 makes e1 wait for e2, so e2 is visited first.
				case INDIRECT:
					requires = e1;
					isRequired = e2;
					break;
				}
				// A repeated pair simply overwrites true, so parallel edges add no extra
				// dependency.
				dependencies.get(requires).put(isRequired, true);
			}
		}

		return dependencies;
	}

	/**
	 * Returns the roots vertices in a graph
	 */
	public List<K> getRoots(IDirectedGraph<K, V, E> g) {

		List<K> result = new LinkedList<>();

		for (K k : g.keySet()) {
			if (g.getEdgesTo(k).isEmpty()) {
				result.add(k);
			}
		}

		return result;
	}

	/**
	 * Returns the leaf vertices in a graph
	 */
	public List<K> getLeaves(IDirectedGraph<K, V, E> g) {
		List<K> result = new LinkedList<>();

		for (K k : g.keySet()) {
			if (g.getEdgesFrom(k).isEmpty()) {
				result.add(k);
			}
		}

		return result;
	}

	/**
	 * Accept the graph visitor with a specific provided depth first ordering.
	 */
	public void acceptDepthFirst(IDirectedGraph<K, V, E> g,
			IDirectedGraphVisitor<K, V, E> visitor, IDirectedGraphVisitor.VisitDirection direction,
			Comparator<K> ordering) throws VisitException {

		// Generate the graph map
		Map<K, Map<K, Boolean>> dependencies = generateEdgesDependencies(g, direction);

		// Sort children such that nodes further down the tree can be visited
		// as quickly as possible
		for (K parent : g.keySet()) {
			// The TreeSet drops children that the comparator ranks equal to an earlier one. Such
			// children get no chaining dependency from this loop.
			TreeSet<K> children = new TreeSet<K>(ordering);
			children.addAll(g.getEdgesFrom(parent).keySet());
			K previous = null;
			for (K current : children) {
				if (previous != null) {
					// find the last child in subtree rooted in previous node and add dependency
					// between next node that has to be visit from the same level
					K required = recursiveLast(g, previous, ordering);
					// Example: siblings a < b where a -> a1 -> a2. Here b waits for a2, so a's
					// whole branch comes out before b when the visit follows depth-first.
					dependencies.get(current).put(required, true);
				}
				previous = current;
			}
		}

		// Sort roots such that nodes further down the tree can be visited
		// as quickly as possible
		TreeSet<K> roots = new TreeSet<K>(ordering);
		// Roots are chained the same way as siblings, so each root's branch is finished before the
		// next root starts.
		for (K n : g.keySet()) {
			if (g.getEdgesTo(n).isEmpty()) {
				roots.add(n);
			}
		}
		K previous = null;
		for (K current : roots) {
			if (previous != null) {
				// find the last child in subtree rooted in previous node and add dependency
				// between next node that has to be visit from the same level
				K required = recursiveLast(g, previous, ordering);
				dependencies.get(current).put(required, true);
			}
			previous = current;
		}

		// Visit
		acceptDependencies(g, visitor, dependencies);
	}

	/**
	 * Provides node on the deepest sub tree rooted in current using ordering.
	 *
	 * @return node L such that depth-first traverse visits it last in subtree rooted in current
	 */
	private K recursiveLast(IDirectedGraph<K, V, E> g, K current,
			Comparator<K> ordering) {
		// Always follows the child ranked highest by ordering. The subgraph below current must be
		// acyclic, or this recursion never ends.
		final Set<K> children = g.getEdgesFrom(current).keySet();
		if (children.isEmpty()) {
			return current;
		} else {
			TreeSet<K> orderedChildren = new TreeSet<>(ordering);
			orderedChildren.addAll(children);
			return recursiveLast(g, orderedChildren.last(), ordering);
		}
	}

	/**
	 * Sends every graph node to the visitor depending on dependency map.
	 */
	protected void acceptDependencies(Map<K, V> g,
			IDirectedGraphVisitor<K, V, E> visitor, Map<K, Map<K, Boolean>> dependencies)
					throws VisitException {

		// While there are elements to visit
		while (!dependencies.isEmpty()) {

			// Find an element without dependencies (or the last one)
			Iterator<K> iterator = dependencies.keySet().iterator();
			// The while condition guarantees at least one key, so the first next() cannot fail.
			K k;

			// Scans in HashMap order and stops at the first vertex with no pending dependency. If
			// none is free, it stops at the last key. This costs one scan per visited vertex.
			do {
				k = iterator.next();

				// Found an element that have no more dependency or end of elements
			} while (iterator.hasNext() && !dependencies.get(k).isEmpty());

			// Only checked when assertions are enabled. Without them, a cycle leaves no free
			// vertex and the last key scanned is visited anyway.
			assert (dependencies.get(k).isEmpty());

			// Visit element
			visitor.visit(k, g.get(k));

			// Remove element from data-structure
			dependencies.remove(k);

			// Remove dependencies on this element
			for (Map<K, Boolean> deps : dependencies.values()) {
				// Dropping k from every remaining set frees the vertices that waited only on k.
				// The map passed in ends up empty, or partly consumed if the visitor throws.
				deps.remove(k);
			}
		}
	}
}
