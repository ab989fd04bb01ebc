package com.ixdaro.collections;

import java.util.Map;
import java.util.Properties;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Predicate;

/**
 * Immutable Map interface, similar to Javascript objects
 * 
 *
 * @param <K>Key Class
 * @param <V>Value Class
 */
public interface ImmutableMap<K,V> {

	V get(K key);

	ImmutableMap<K, V> put(K key, V value);

	ImmutableMap<K, V> putAll(ImmutableMap<K, V> toPut);

	ImmutableMap<K, V> remove(K key);

	<VV> ImmutableMap<K, VV> mapValues(BiFunction<K, V, VV> mapper);

	ImmutableSet<Map.Entry<K, V>> entrySet();

	ImmutableSet<K> keys();
	ImmutableSet<V> values();
	
	int size();
	ImmutableMap<K, V> filterByValue(Predicate<V> predicate);

	ImmutableMap<K, V> print(String label);

	Map<K, V> toMap();

	boolean isEmpty();
	public default void forEach(BiConsumer<K,V> consumer) {
		entrySet().forEach(e->consumer.accept(e.getKey(), e.getValue()));
	}
	
	public default Properties toProperties() {
		Properties p = new Properties();
		// Properties rejects null keys and values with NullPointerException, so this fails on any
		// map holding nulls.
		forEach((k,v)->p.put(k, v));
		return p;	
	}
	
	public default boolean isNotEmpty() {
		return !isEmpty();
	}


	/**
	 * Check for presence of key
	 * 
	 * @param key key to look for
	 * @return true if map contains key
	 */
	public boolean containsKey(K key);
	
	/**
	 * Get value corresponding to key. If value is not present, defaultValue is returned
	 * @param key key to look for
	 * @param defaultValue value returned when the key is absent
	 * @return the associated value, or defaultValue
	 */
	public default V getOrDefault(K key, V defaultValue) {
		// containsKey is checked first, so a key mapped to null returns null instead of
		// defaultValue.
		if(containsKey(key)) {
			return get(key);
		}else {
			return defaultValue;
		}
	}
	
	/**
	 * Returns a map with values of the specified type
	 * @param clazz class the kept values must be assignable to
	 * @return the filtered map
	 */
	default public <VV> ImmutableMap<K,VV> filterByValueClass(Class<VV> clazz){
		// The cast is unchecked. o.getClass() throws NullPointerException on null values, so the
		// map must not hold null values.
		return (ImmutableMap<K,VV>)filterByValue(o->clazz.isAssignableFrom(o.getClass()));
	}

}
