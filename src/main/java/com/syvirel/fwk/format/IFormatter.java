package com.syvirel.fwk.format;

import com.syvirel.fwk.types.IExtendedPluginValue;

/**
 * Describes a Formatter, i.e. an object which is able to transform an object
 * into a formatted string.
 *
 */
public interface IFormatter extends IExtendedPluginValue {

	/**
	 * Transforms an object into a formatted string
	 *
	 * @param object the object transforms
	 * @return the formatted string
	 */
	public String format(Object object);


}
