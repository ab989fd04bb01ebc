/*
 * Parses character sequences into float values with javolution's TypeFormat. parse turns an empty
 * sequence into null and boxes anything else, while parseFloat hands every sequence to TypeFormat
 * and returns a primitive.
 */
package com.syvirel.fwk.format.impl;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.syvirel.fwk.format.IFloatParser;
import com.syvirel.fwk.types.impl.PluginValue;

import javolution.text.TypeFormat;

public class FloatParser extends PluginValue implements IFloatParser {
	
	private static final long serialVersionUID = -4844789629619439588L;

	@Override
	public Float parse(CharSequence sequence) throws IxdaRoRuntimeException {
		// Only a zero-length sequence gives null; a blank sequence such as a single space still
		// goes to TypeFormat.
		return sequence.length() > 0 ? TypeFormat.parseFloat(sequence) : null;
	}
	
	@Override
	public float parseFloat(CharSequence sequence) throws NumberFormatException {
		return TypeFormat.parseFloat(sequence);
	}
	
	@Override
	public String description() {
		return "float field parser";
	}

	@Override
	public Object key() {
		return "float";
	}

}
