/*
 * Base of plugin values, showing each one as its registration key.
 */
package com.syvirel.fwk.types.impl;

import com.syvirel.fwk.types.IPluginValue;

/**
 * Base class of plugin values.
 */
public abstract class PluginValue implements IPluginValue {

	/** SerialVersionUID */
	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		// A null key prints as "null".
		return String.valueOf(key());
	}

}
