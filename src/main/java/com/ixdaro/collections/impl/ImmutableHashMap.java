package com.ixdaro.collections.impl;

import com.ixdaro.collections.ImmutableMap;
import com.ixdaro.collections.ImmutableSet;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Predicate;

/**
 * Class ImmutableHashMap. Provides comprehensive Javascript/Java Streaming hybrid API
 * for Java immutability. 
 *
 * @param <K>  Key Class
 * @param <V>Value Class
 */
public class ImmutableHashMap<K,V> implements ImmutableMap<K,V>, Serializable {

	/**
	 * param serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	protected final Map<K,V> underlying;
	/**
	 * One raw shared instance serves every key and value type through empty().
	 */
	protected static final ImmutableHashMap EMPTY = new ImmutableHashMap();

	protected ImmutableHashMap() {
		super();
		
		// The empty map is never written to, because every modifier first copies it into a new
		// HashMap.
		this.underlying = Collections.emptyMap();
	}
	protected ImmutableHashMap(Map<K,V> underlying) {
		super();
		// The map is kept without copying. of() makes the copy, and internal callers pass maps
		// that nothing else holds.
		this.underlying = underlying;
	}

	public static <K,V> ImmutableMap<K, V> empty() {
		return EMPTY;
	}
	
	/**
	 * Create an immutable map from a copy of the existing {@link Map} interface implementation
	 * 
	 * @param map map whose entries are copied
	 * @param <K> Key Class
	 * @param <V> Value Class
	 * 
	 * @return a new immutable map holding the same entries
	 */
	public static <K,V> ImmutableMap<K,V> of(Map<K, V> map) {
		return new ImmutableHashMap<>(new HashMap<>(map));
	}

	@Override
	public ImmutableMap<K, V> put(K key, V value) {
		// Each put copies the whole map, so n successive puts cost quadratic time.
		Map<K, V> clonedUnderlying = new HashMap<>(underlying);
		
		clonedUnderlying.put(key, value);
		return new ImmutableHashMap<>(clonedUnderlying);
	}

	@Override
	public ImmutableMap<K, V> putAll(ImmutableMap<K, V> toPut) {
		Map<K, V> clonedUnderlying = new HashMap<>(underlying);
		// On a shared key, the argument's value replaces this map's value.
		toPut.forEach((k,v)->clonedUnderlying.put(k,v));
		return new ImmutableHashMap<>(clonedUnderlying);
	}

	@Override
	public ImmutableMap<K, V> remove(K key) {
		Map<K, V> clonedUnderlying = new HashMap<>(underlying);
		clonedUnderlying.remove(key);
		return new ImmutableHashMap<>(clonedUnderlying);
	}

	@Override
	public V get(K key) {
		// Null is returned both for an absent key and for a key mapped to null. containsKey tells
		// the two apart.
		return underlying.get(key);
	}

	@Override
	public ImmutableSet<Map.Entry<K, V>> entrySet() {
		// The entries come from the read-only view, so setValue on them throws
		// UnsupportedOperationException.
		return ImmutableHashSet.of(toMap().entrySet());
	}

	@Override
	public ImmutableSet<K> keys() {
		return ImmutableHashSet.of(underlying.keySet());
	}
	@Override
	public ImmutableSet<V> values() {
		return ImmutableHashSet.<V>empty().addAll(underlying.values());
	}
	
	@Override
	public <VV> ImmutableMap<K, VV> mapValues(BiFunction<K, V, VV> mapper) {
		Map<K,VV> newUnderlying = new HashMap<>();
		for(Map.Entry<K, V> e : underlying.entrySet()) {
			// Keys are kept as they are. The mapper sees each key with its value.
			newUnderlying.put(e.getKey(), mapper.apply(e.getKey(), e.getValue()));
		}
		return new ImmutableHashMap<>(newUnderlying);
	}

	@Override
	public ImmutableMap<K,V> filterByValue(Predicate<V> predicate){
		Map<K,V> newUnderlying = new HashMap<>();
		// The loop body is the if alone. The return runs once, after every entry has been tested.
		for(Map.Entry<K, V> e : underlying.entrySet())
			if(predicate.test(e.getValue())) {
				newUnderlying.put(e.getKey(), e.getValue());
			}
			return new ImmutableHashMap<>(newUnderlying);
	}

	@Override
	public int size() {
		return underlying.size();
	}
	@Override
	public boolean isEmpty() {
		return underlying.isEmpty();
	}
	
	@Override
	public String toString() {
		// The "Imm" prefix tells this output apart from a plain Map's toString.
		return "Imm"+ underlying.toString();
	}
	@Override
	public ImmutableMap<K,V> print(String label){
		System.out.println(label + " " + toString());
		return this;
	}
	@Override
	public Map<K, V> toMap() {
		// A read-only view is returned, so writes through it throw UnsupportedOperationException.
		return Collections.unmodifiableMap(underlying);
	}
	@Override
	public boolean containsKey(K key) {
		return underlying.containsKey(key);
	}
}
