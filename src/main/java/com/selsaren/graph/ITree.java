package com.selsaren.graph;

import java.util.Collection;

/**
 * A directed graph where every vertex but the root has exactly one parent.
 *
 * @param <K> type of keys
 * @param <V> type of values
 * @param <E> type of edges
 */
public interface ITree<K, V, E> extends IDirectedGraph<K, V, E> {

	/**
	 * @return the root vertex
	 */
	K getRoot();

	/**
	 * @return the children of the vertex
	 */
	Collection<K> getChildren(K node);

	/**
	 * @return the parent of the vertex, or null for the root
	 */
	K getParent(K node);

	/**
	 * Adds a vertex; only the root can be added without a parent.
	 */
	void addNode(K key, V value);

	/**
	 * Adds node as a child of parent, linked by the given edge.
	 */
	void addChild(K parent, K node, V value, E edge);

	/**
	 * Replaces the subtree rooted in node by a copy of the given tree, node taking the value of its
	 * root.
	 */
	void replaceSubtree(K node, ITree<K, V, E> subtree);

}
