package com.syvirel.fwk.format;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.syvirel.fwk.types.IPluginValue;

/**
 * Describes a Parser, i.e. an object which is able to transform a char sequence into an object.
 *
 * @param <T> the type of the parsed objects
 */
public interface IParser<T> extends IPluginValue {

	/**
	 * Transforms a char sequence into an object
	 *
	 * @param sequence the sequence to parse
	 * @return the parsed object, null for an empty sequence
	 * @throws IxdaRoRuntimeException when the sequence cannot be parsed
	 */
	T parse(CharSequence sequence) throws IxdaRoRuntimeException;

}
