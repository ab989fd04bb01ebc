package com.syvirel.fwk.types;

import java.io.Serializable;

/**
 * A value of a plugin: an object that is itself the service, registered under its key.
 */
public interface IPluginValue extends Serializable {

	/**
	 * @return the key under which this value is registered
	 */
	Object key();

	/**
	 * @return a description of this value
	 */
	String description();

}
