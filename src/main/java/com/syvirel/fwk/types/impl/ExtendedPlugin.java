package com.syvirel.fwk.types.impl;

import com.syvirel.fwk.types.IFactoryValue;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A plugin holding, by type key, factories of the values of an interface.
 *
 * @param <I> the interface of the created values
 */
public class ExtendedPlugin<I> implements Serializable {

	/** SerialVersionUID */
	private static final long serialVersionUID = 1L;

	/** Factories by type key */
	protected final Map<String, IFactoryValue<I>> values = new ConcurrentHashMap<>();

	/**
	 * Adds a factory under its type key, replacing a factory with the same key.
	 *
	 * @param value the factory
	 */
	public void add(IFactoryValue<I> value) {
		values.put(value.getType(), value);
	}

	/**
	 * Adds a factory of the given class under the given type key.
	 *
	 * @param type the type key
	 * @param description the description
	 * @param clazz the class to instantiate
	 */
	public void add(String type, String description, Class<? extends I> clazz) {
		add(new FactoryValue<I>(type, description, clazz));
	}

	/**
	 * @param type a type key
	 * @return the factory registered under the key, or null
	 */
	public IFactoryValue<I> valueOf(String type) {
		return values.get(type);
	}

}
