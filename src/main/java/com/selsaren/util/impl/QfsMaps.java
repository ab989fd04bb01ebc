package com.selsaren.util.impl;

import java.util.Collections;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Useful methods when handling java map
 *
 */
public class QfsMaps {

	/**
	 * Puts the value in the inner map associated with the given key, creating the inner map with the given supplier if
	 * it does not exist yet.
	 *
	 * @param key           the key in the outer map
	 * @param innerKey      the key in the inner map
	 * @param value         the value to put
	 * @param map           the outer map
	 * @param innerSupplier creates the inner map when absent
	 * @param <K1>          type of the outer keys
	 * @param <K2>          type of the inner keys
	 * @param <V>           type of the values
	 * @param <INNER_MAP>   type of the inner maps
	 * @param <MAP>         type of the outer map
	 * @return the previous value associated with the inner key, or {@code null}
	 */
	public static <K1, K2, V, INNER_MAP extends Map<K2, V>, MAP extends Map<K1, INNER_MAP>> V put(
	  final K1 key,
	  final K2 innerKey,
	  V value,
	  final MAP map,
	  final Supplier<INNER_MAP> innerSupplier) {
	  // The supplier is called only when the outer key has no inner map; an existing one is
	  // reused. Returns the inner map's previous value for innerKey.
	  return map.computeIfAbsent(key, k -> innerSupplier.get()).put(innerKey, value);
	}


	/**
	 * Removes the inner mapped value, and if there are no more elements in the inner map then that particular element is
	 * removed from the outer map too.
	 *
	 * @param key         the key in the outer map
	 * @param innerKey    the key in the inner map
	 * @param map         the outer map
	 * @param <K1>        type of the outer keys
	 * @param <K2>        type of the inner keys
	 * @param <V>         type of the values
	 * @param <INNER_MAP> type of the inner maps
	 * @param <MAP>       type of the outer map
	 * @return the removed value, or {@code null}
	 */
	public static <K1, K2, V, INNER_MAP extends Map<K2, V>, MAP extends Map<K1, INNER_MAP>> V remove(
	  final K1 key,
	  final K2 innerKey,
	  final MAP map) {
	  final Map<K2, V> innerMap = map.get(key);
	  // With a missing outer key there is nothing to remove, and the outer map is left untouched.
	  if (null == innerMap) {
		return null;
	  }

	  final V result = innerMap.remove(innerKey);

	  //Remove the hierarchy as well if it becomes empty due to the removal
	  if (innerMap.isEmpty()) {
		// The two-argument remove drops the entry only if it still equals an empty map at that
		// moment, by Map equality, so an inner map refilled in between is kept.
		map.remove(key, Collections.emptyMap());
	  }

	  return result;
	}

}
