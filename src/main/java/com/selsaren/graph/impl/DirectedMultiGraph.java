package com.selsaren.graph.impl;

import com.selsaren.graph.IDirectedMultiGraph;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * A class implementing IDirectedMultiGraph using HashMaps, this class constitutes an extension of
 * {@link DirectedGraph} where each node will now have multiple edges with each of its selected
 * nodes.
 * 
 * @param <K> type of keys
 * @param <V> type of values
 * @param <E> type of edges of the graph
 */
public class DirectedMultiGraph<K, V, E> extends DirectedGraph<K, V, Collection<E>>
		implements IDirectedMultiGraph<K, V, E>, Serializable {
	/** Serial version UID */
	private static final long serialVersionUID = 1L;

	/* (non-Javadoc)
	 * @see com.selsaren.graph.IDirectedMultiGraph#addEdge(java.lang.Object, java.lang.Object, java.lang.Object)
	 */
	@Override
	public void addEdge(K k1, K k2, E e) {
		// All parallel edges between k1 and k2 share one list. The first edge creates it.
		Collection<E> pairEdges = getEdge(k1, k2);
		
		if(pairEdges == null){
			pairEdges  = new LinkedList<E>();
			// The list is appended to after being stored. This relies on setEdge keeping this list
			// instance.
			setEdge(k1, k2, pairEdges);
		}
		
		// Duplicates are kept: adding the same e twice stores it twice.
		pairEdges.add(e);
	}

	/* (non-Javadoc)
	 * @see com.selsaren.graph.IDirectedMultiGraph#removeEdge(java.lang.Object, java.lang.Object)
	 */
	@Override
	public void removeEdge(K k1, K k2) {
		// Drops the whole list, so every parallel edge between k1 and k2 goes at once.
		super.removeEdge(k1, k2);
	}

	/* (non-Javadoc)
	 * @see com.selsaren.graph.IDirectedMultiGraph#getSingleEdges()
	 */
	@Override
	public Collection<E> getSingleEdges() {
		
		// Flattens the per-pair lists. For example, [a, b] and [c] give [a, b, c].
		Collection<E> singleEdges = new LinkedList<E>();
		
		for(Collection<E> pairEdges : super.getEdges()){
			singleEdges.addAll(pairEdges);
		}
		
		return singleEdges;
	}
	
	
	/**
	 * Deep clone of this graph.
	 */
	@Override
	public DirectedMultiGraph<K, V, E> clone() {
		DirectedMultiGraph<K, V, E> clone = new DirectedMultiGraph<>();
		// Node values and edge objects are shared with this graph.
		clone.nodes.putAll(this.nodes);
		clone.edges.putAll(this.edges);
		// Also clone nested maps and nested collections of edges
		clone.edges.replaceAll(
			(K key, Map<K, Collection<E>> value) -> {
				// Each nested map and edge list is copied, so addEdge or removeEdge on the clone
				// leaves this graph unchanged.
				Map<K, Collection<E>> targetsCopy = new HashMap<>(value);
				targetsCopy.replaceAll(
					(K targetKey, Collection<E> targetEdges) -> new LinkedList<>(targetEdges));
				return targetsCopy;
			}
		);
		return clone;
	}

}
