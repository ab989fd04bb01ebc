package com.selsaren.graph.impl;

import com.selsaren.graph.IDirectedGraph;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * A class implementing IDirectedGraph using HashMaps: one from the vertices to their values, and
 * one from each source vertex to its edges by target vertex.
 *
 * @param <K> type of keys
 * @param <V> type of values
 * @param <E> type of edges
 */
public class DirectedGraph<K, V, E> extends AbstractMap<K, V> implements IDirectedGraph<K, V, E>, Serializable {
	private static final long serialVersionUID = 1L;

	/** The vertices and their values */
	protected final Map<K, V> nodes = new HashMap<>();

	/** The edges, by source vertex then target vertex */
	protected final Map<K, Map<K, E>> edges = new HashMap<>();

	@Override
	public Set<Entry<K, V>> entrySet() {
		return nodes.entrySet();
	}

	@Override
	public V get(Object key) {
		return nodes.get(key);
	}

	@Override
	public boolean containsKey(Object key) {
		return nodes.containsKey(key);
	}

	@Override
	public V put(K key, V value) {
		return nodes.put(key, value);
	}

	/**
	 * Removes the vertex with the edges leaving it and reaching it.
	 */
	@Override
	public V remove(Object key) {
		edges.remove(key);
		for (Map<K, E> targets : edges.values()) {
			targets.remove(key);
		}
		return nodes.remove(key);
	}

	@Override
	public void clear() {
		nodes.clear();
		edges.clear();
	}

	@Override
	public E getEdge(K e1, K e2) {
		return getEdgesFrom(e1).get(e2);
	}

	/**
	 * The given edge instance is stored as it is.
	 */
	@Override
	public E setEdge(K e1, K e2, E edge) {
		if (edge == null) {
			final Map<K, E> targets = edges.get(e1);
			return targets == null ? null : targets.remove(e2);
		}
		return edges.computeIfAbsent(e1, k -> new HashMap<>()).put(e2, edge);
	}

	@Override
	public void removeEdge(K e1, K e2) {
		setEdge(e1, e2, null);
	}

	@Override
	public Map<K, E> getEdgesFrom(K k) {
		final Map<K, E> targets = edges.get(k);
		return targets == null ? Collections.emptyMap() : Collections.unmodifiableMap(targets);
	}

	@Override
	public Map<K, E> getEdgesTo(K k) {
		final Map<K, E> sources = new HashMap<>();
		for (Entry<K, Map<K, E>> e : edges.entrySet()) {
			if (e.getValue().containsKey(k)) {
				sources.put(e.getKey(), e.getValue().get(k));
			}
		}
		return sources;
	}

	@Override
	public Collection<E> getEdges() {
		final Collection<E> result = new ArrayList<>();
		for (Map<K, E> targets : edges.values()) {
			result.addAll(targets.values());
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Set<K> getReached(Collection<?> starts) {
		final Set<K> reached = new HashSet<>();
		final Queue<K> processing = new LinkedList<>();
		for (Object start : starts) {
			if (reached.add((K) start)) {
				processing.offer((K) start);
			}
		}
		while (!processing.isEmpty()) {
			for (K target : getEdgesFrom(processing.poll()).keySet()) {
				if (reached.add(target)) {
					processing.offer(target);
				}
			}
		}
		return reached;
	}

	/**
	 * Copy of this graph; values and edges are shared, the maps are not.
	 */
	@Override
	public DirectedGraph<K, V, E> clone() {
		final DirectedGraph<K, V, E> clone = new DirectedGraph<>();
		clone.nodes.putAll(nodes);
		for (Entry<K, Map<K, E>> e : edges.entrySet()) {
			clone.edges.put(e.getKey(), new HashMap<>(e.getValue()));
		}
		return clone;
	}
}
