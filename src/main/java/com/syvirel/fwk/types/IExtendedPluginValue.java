package com.syvirel.fwk.types;

import java.io.Serializable;

/**
 * A value of an extended plugin: an object built on demand and registered under a type key.
 */
public interface IExtendedPluginValue extends Serializable {

	/**
	 * @return the type key under which this value is registered
	 */
	String getType();

}
