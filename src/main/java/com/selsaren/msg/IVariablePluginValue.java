package com.selsaren.msg;

import com.syvirel.fwk.types.IPluginValue;

/**
 * A plugin value that can serve keys it was not registered under, by building a value for them.
 */
public interface IVariablePluginValue extends IPluginValue {

	/**
	 * @param key a plugin key
	 * @return a value serving the key, or null when the key is not for this value
	 */
	IVariablePluginValue parseKey(String key);

}
