package com.selsaren.graph;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * A directed graph: a {@link Map} of vertices, from their keys to their values, with at most one
 * edge from one vertex to another.
 *
 * @param <K> type of keys
 * @param <V> type of values
 * @param <E> type of edges
 */
public interface IDirectedGraph<K, V, E> extends Map<K, V> {

	/**
	 * @return the edge from e1 to e2, or null if there is none
	 */
	E getEdge(K e1, K e2);

	/**
	 * Sets the edge from e1 to e2. A null edge removes it.
	 *
	 * @return the previous edge, or null if there was none
	 */
	E setEdge(K e1, K e2, E edge);

	/**
	 * Removes the edge from e1 to e2, if any.
	 */
	void removeEdge(K e1, K e2);

	/**
	 * @return the edges leaving the vertex, by target vertex
	 */
	Map<K, E> getEdgesFrom(K k);

	/**
	 * @return the edges reaching the vertex, by source vertex
	 */
	Map<K, E> getEdgesTo(K k);

	/**
	 * @return every edge of the graph
	 */
	Collection<E> getEdges();

	/**
	 * @param starts the vertices to start from
	 * @return the vertices reached from the start vertices by following edges, the start vertices
	 *         included
	 */
	Set<K> getReached(Collection<?> starts);

}
