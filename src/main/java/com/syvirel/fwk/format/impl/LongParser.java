/*
 * Parses base-10 longs with Long.parseLong over the whole sequence. parse maps an empty sequence
 * to null, while parseLong throws NumberFormatException for empty or malformed text and for values
 * outside the long range.
 */
package com.syvirel.fwk.format.impl;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.syvirel.fwk.format.ILongParser;
import com.syvirel.fwk.types.impl.PluginValue;

public class LongParser extends PluginValue implements ILongParser {
	
	private static final long serialVersionUID = -4844789629619439588L;

	@Override
	public Long parse(CharSequence sequence) throws IxdaRoRuntimeException {
		return sequence.length() > 0 ? Long.parseLong(sequence, 0, sequence.length(), 10) : null;
	}
	
	@Override
	public long parseLong(CharSequence sequence) throws IxdaRoRuntimeException {
		return Long.parseLong(sequence, 0, sequence.length(), 10);
	}
	
	@Override
	public String description() {
		return "long field parser";
	}

	@Override
	public Object key() {
		return "long";
	}

}
