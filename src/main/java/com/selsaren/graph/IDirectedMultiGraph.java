package com.selsaren.graph;

import java.util.Collection;

/**
 * A directed graph that can hold several edges from one vertex to another. They are kept in one
 * collection per pair of vertices.
 *
 * @param <K> type of keys
 * @param <V> type of values
 * @param <E> type of the single edges
 */
public interface IDirectedMultiGraph<K, V, E> extends IDirectedGraph<K, V, Collection<E>> {

	/**
	 * Adds one more edge from k1 to k2.
	 */
	void addEdge(K k1, K k2, E e);

	/**
	 * @return every single edge of the graph
	 */
	Collection<E> getSingleEdges();

}
