package com.syvirel.fwk.format;

import com.selsaren.msg.IVariablePluginValue;

/**
 * A parser that can build parsers for keys carrying parameters, such as a pattern.
 *
 * @param <T> the type of the parsed objects
 */
public interface IVariableParser<T> extends IParser<T>, IVariablePluginValue {

}
