package com.syvirel.fwk.format;

/**
 * A parser of float values that can also give them unboxed.
 */
public interface IFloatParser extends IParser<Float> {

	/**
	 * @param sequence the sequence to parse
	 * @return the parsed value
	 * @throws NumberFormatException when the sequence is not a float
	 */
	float parseFloat(CharSequence sequence) throws NumberFormatException;

}
