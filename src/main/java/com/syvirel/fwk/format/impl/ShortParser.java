/*
 * Parses short values with javolution's TypeFormat. parse returns null for an empty sequence and
 * boxes any other result, while parseShort passes every sequence, even an empty one, to
 * TypeFormat.
 */
package com.syvirel.fwk.format.impl;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.syvirel.fwk.format.IShortParser;
import com.syvirel.fwk.types.impl.PluginValue;

import javolution.text.TypeFormat;

public class ShortParser extends PluginValue implements IShortParser {
	
	private static final long serialVersionUID = -4844789629619439588L;

	@Override
	public Short parse(CharSequence sequence) throws IxdaRoRuntimeException {
		// Only zero length counts as empty; whitespace is handed to TypeFormat.
		return sequence.length() > 0 ? TypeFormat.parseShort(sequence) : null;
	}
	
	@Override
	public short parseShort(CharSequence sequence) throws IxdaRoRuntimeException {
		return TypeFormat.parseShort(sequence);
	}
	
	@Override
	public String description() {
		return "short field parser";
	}

	@Override
	public Object key() {
		return "short";
	}

}
