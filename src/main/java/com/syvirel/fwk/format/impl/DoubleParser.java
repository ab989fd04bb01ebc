package com.syvirel.fwk.format.impl;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.syvirel.fwk.format.IDoubleParser;
import com.syvirel.fwk.types.impl.PluginValue;

import javolution.text.TypeFormat;

/**
 * Parser that can transform a char sequence
 * into a double.
 *
 */
public class DoubleParser extends PluginValue implements IDoubleParser {

	/**
	 * SerialVersionUID
	 **/
	private static final long serialVersionUID = -4844789629619439588L;

	/**
	 * Number of digits of {@link Long#MAX_VALUE}. Sequences shorter than this are parsed with
	 * {@link TypeFormat#parseDouble(CharSequence)}, longer ones with {@link Double#parseDouble(String)}.
	 */
	private static final int MAX_NUMBER_DIGITS_OF_LONG = Long.toString(Long.MAX_VALUE).length();
	
	
	/** Constructor */
	public DoubleParser() {
		// Nothing
	}

	@Override
	public Double parse(CharSequence sequence) throws IxdaRoRuntimeException {
		// Empty input gives null. parseDouble has no such guard and passes empty text to the
		// parser.
		return sequence.length() > 0 ? getParsedDouble(sequence) : null;
	}

	@Override
	public double parseDouble(CharSequence sequence) throws NumberFormatException {
		return getParsedDouble(sequence);
	}

	@Override
	public String description() {
		return "double field parser";
	}

	@Override
	public Object key() {
		return "double";
	}
	
	/**
	 * Utilitary method to parse a {@link CharSequence} to a double value, conditionning the way to parse the numerical string representation,
	 * compared with its sequence length.
	 * @param sequence sequence to parse
	 * @return double parsed
	 */
	public static double getParsedDouble(CharSequence sequence){
		// The length counts every character, including sign, point and exponent. Text shorter than
		// 19 characters, such as "1.5E300", goes to TypeFormat, and longer text goes to
		// Double.parseDouble.
		return sequence.length() < MAX_NUMBER_DIGITS_OF_LONG ? TypeFormat.parseDouble(sequence) : Double.parseDouble(sequence.toString());
	}

}
