package com.syvirel.fwk.format;

/**
 * A parser of long values that can also give them unboxed.
 */
public interface ILongParser extends IParser<Long> {

	/**
	 * @param sequence the sequence to parse
	 * @return the parsed value
	 * @throws NumberFormatException when the sequence is not a long
	 */
	long parseLong(CharSequence sequence) throws NumberFormatException;

}
