package com.selsaren.graph;

import com.selsaren.graph.impl.VisitException;

/**
 * Visitor of the vertices of an {@link IDirectedGraph}.
 *
 * @param <K> type of keys
 * @param <V> type of values
 * @param <E> type of edges
 */
public interface IDirectedGraphVisitor<K, V, E> {

	/**
	 * The way the edges order the visit.
	 */
	enum VisitDirection {
		/** The source of an edge is visited before its target. */
		DIRECT,
		/** The target of an edge is visited before its source. */
		INDIRECT
	}

	/**
	 * Visits one vertex.
	 */
	void visit(K k, V value) throws VisitException;

}
