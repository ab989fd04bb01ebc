package com.syvirel.fwk.format;

/**
 * A parser of short values that can also give them unboxed.
 */
public interface IShortParser extends IParser<Short> {

	/**
	 * @param sequence the sequence to parse
	 * @return the parsed value
	 * @throws NumberFormatException when the sequence is not a short
	 */
	short parseShort(CharSequence sequence) throws NumberFormatException;

}
