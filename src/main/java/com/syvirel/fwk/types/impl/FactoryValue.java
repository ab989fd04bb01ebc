package com.syvirel.fwk.types.impl;

import com.syvirel.fwk.types.IFactoryValue;

/**
 * A {@link Factory} registered in an {@link ExtendedPlugin} under a type key.
 *
 * @param <T> the type of the created instances
 */
public class FactoryValue<T> extends Factory<T> implements IFactoryValue<T> {

	/** SerialVersionUID */
	private static final long serialVersionUID = 1L;

	/** The type key */
	protected final String type;

	/** The description */
	protected final String description;

	/**
	 * Constructor
	 *
	 * @param type the type key
	 * @param description the description
	 * @param clazz the class to instantiate
	 */
	public FactoryValue(String type, String description, Class<? extends T> clazz) {
		super(clazz);
		this.type = type;
		this.description = description;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public String toString() {
		return type + ": " + description;
	}

}
