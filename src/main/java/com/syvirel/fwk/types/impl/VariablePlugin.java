package com.syvirel.fwk.types.impl;

import com.selsaren.msg.IVariablePluginValue;
import com.syvirel.fwk.types.IPluginValue;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plugin holding values by key. A key that no value was registered under is offered to the
 * {@link IVariablePluginValue variable values}, in the order they were added.
 *
 * @param <V> the type of the values
 */
public class VariablePlugin<V extends IPluginValue> implements Serializable {

	/** SerialVersionUID */
	private static final long serialVersionUID = 1L;

	/** Values by key */
	protected final Map<Object, V> values = new ConcurrentHashMap<>();

	/** Values that can serve other keys, in insertion order */
	protected final List<IVariablePluginValue> variableValues = new CopyOnWriteArrayList<>();

	/**
	 * Adds a value under its key, replacing a value with the same key.
	 *
	 * @param value the value to add
	 */
	public void add(V value) {
		values.put(value.key(), value);
		if (value instanceof IVariablePluginValue) {
			variableValues.add((IVariablePluginValue) value);
		}
	}

	/**
	 * @param key a key
	 * @return the value registered under the key, else the first one a variable value builds for
	 *         it, else null
	 */
	@SuppressWarnings("unchecked")
	public V valueOf(Object key) {
		final V value = values.get(key);
		if (value != null || !(key instanceof String)) {
			return value;
		}
		for (IVariablePluginValue variableValue : variableValues) {
			final IVariablePluginValue parsed = variableValue.parseKey((String) key);
			if (parsed != null) {
				return (V) parsed;
			}
		}
		return null;
	}

}
