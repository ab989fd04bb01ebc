package com.syvirel.fwk.format;

/**
 * A parser of boolean values that can also give them unboxed.
 */
public interface IBooleanParser extends IParser<Boolean> {

	/**
	 * @param sequence the sequence to parse
	 * @return the parsed value
	 * @throws NumberFormatException when the sequence is not a boolean
	 */
	boolean parseBoolean(CharSequence sequence) throws NumberFormatException;

}
