/*
 * Reads long[] vectors by supplying AVectorParser's hooks: newVector allocates the array and
 * fillVector parses one element in base 10. Each constructor fills in variable length or the
 * default delimiter for any argument it leaves out.
 */
package com.syvirel.fwk.format.impl;

/** A parser to read long vectors */
public class LongVectorParser extends AVectorParser<long[]> {

	/** serialVersionUID */
	private static final long serialVersionUID = 84445654L;

	/**
	 * Constructor.
	 */
	public LongVectorParser(Integer length, Character delimiter) {
		super("long", length, delimiter);
	}

	/**
	 * Constructor.
	 */
	public LongVectorParser(Integer length) {
		this(length, getDefaultDelimiter());
	}

	/**
	 * Constructor.
	 */
	public LongVectorParser() {
		this(VARIABLE_LENGTH, getDefaultDelimiter());
	}

	/**
	 * Constructor.
	 */
	public LongVectorParser(char delimiter) {
		this(VARIABLE_LENGTH, delimiter);
	}

	@Override
	protected void fillVector(long[] vector, int vectorIndex, CharSequence sequence) {
		// An element with surrounding spaces or outside the long range throws
		// NumberFormatException here.
		vector[vectorIndex] = Long.parseLong(sequence, 0, sequence.length(), 10);
	}
	
	@Override
	protected long[] newVector(int vectorSize) {
		return new long[vectorSize];
	}
}
