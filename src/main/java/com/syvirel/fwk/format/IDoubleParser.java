package com.syvirel.fwk.format;

/**
 * A parser of double values that can also give them unboxed.
 */
public interface IDoubleParser extends IParser<Double> {

	/**
	 * @param sequence the sequence to parse
	 * @return the parsed value
	 * @throws NumberFormatException when the sequence is not a double
	 */
	double parseDouble(CharSequence sequence) throws NumberFormatException;

}
