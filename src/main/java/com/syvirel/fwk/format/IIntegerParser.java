package com.syvirel.fwk.format;

/**
 * A parser of int values that can also give them unboxed.
 */
public interface IIntegerParser extends IParser<Integer> {

	/**
	 * @param sequence the sequence to parse
	 * @return the parsed value
	 * @throws NumberFormatException when the sequence is not an int
	 */
	int parseInt(CharSequence sequence) throws NumberFormatException;

}
