package com.syvirel.fwk.types;

/**
 * An extended plugin value that creates instances of its type.
 *
 * @param <I> the type of the created instances
 */
public interface IFactoryValue<I> extends IExtendedPluginValue {

	/**
	 * Creates a new instance with the constructor matching the given arguments.
	 *
	 * @param args the constructor arguments
	 * @return the new instance
	 */
	I create(Object... args);

}
