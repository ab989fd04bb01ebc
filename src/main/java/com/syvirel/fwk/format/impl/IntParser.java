/*
 * Parses base-10 integers with Integer.parseInt over the whole CharSequence, without building a
 * String first. parse returns null for an empty sequence, while parseInt throws
 * NumberFormatException on empty, malformed or out-of-range input.
 */
package com.syvirel.fwk.format.impl;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.syvirel.fwk.format.IIntegerParser;
import com.syvirel.fwk.types.impl.PluginValue;

public class IntParser extends PluginValue implements IIntegerParser {

	private static final long serialVersionUID = -4844789629619439588L;

	@Override
	public Integer parse(CharSequence sequence) throws IxdaRoRuntimeException {
		return sequence.length() > 0 ? Integer.parseInt(sequence, 0, sequence.length(), 10) : null;
	}

	@Override
	public int parseInt(CharSequence sequence) throws IxdaRoRuntimeException {
		return Integer.parseInt(sequence, 0, sequence.length(), 10);
	}

	@Override
	public String description() {
		return "integer field parser";
	}

	@Override
	public Object key() {
		return "int";
	}

}
