/*
 * Keeps char sequences as strings and reads an empty sequence as null; AVectorParser uses an
 * instance as its default element parser.
 */
package com.syvirel.fwk.format.impl;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.syvirel.fwk.format.IParser;
import com.syvirel.fwk.types.impl.PluginValue;

/**
 * Parser that keeps a char sequence as a {@link String}.
 */
public class StringParser extends PluginValue implements IParser<String> {

	/** SerialVersionUID */
	private static final long serialVersionUID = 1L;

	@Override
	public String parse(CharSequence sequence) throws IxdaRoRuntimeException {
		// A null sequence throws on length().
		return sequence.length() == 0 ? null : sequence.toString();
	}

	@Override
	public String description() {
		return "string field parser";
	}

	@Override
	public Object key() {
		// Vector keys such as "string[]" differ from this one.
		return "string";
	}

}
