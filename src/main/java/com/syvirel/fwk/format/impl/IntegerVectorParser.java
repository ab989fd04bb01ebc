/*
 * Reads int[] vectors the same way as IntVectorParser, also under the element key "int". It adds
 * constructors that take only a length or only a delimiter, and it accepts the delimiter as a
 * boxed Character.
 */
package com.syvirel.fwk.format.impl;

/** A parser to read int vectors */
public class IntegerVectorParser extends AVectorParser<int[]> {

	/** serialVersionUID */
	private static final long serialVersionUID = 84445654L;

	/**
	 * Constructor.
	 */
	public IntegerVectorParser(Integer length, Character delimiter) {
		super("int", length, delimiter);
	}

	/**
	 * Constructor.
	 */
	public IntegerVectorParser(Integer length) {
		// Keeps the given fixed length and falls back to the shared default delimiter.
		this(length, getDefaultDelimiter());
	}

	/**
	 * Constructor.
	 */
	public IntegerVectorParser() {
		this(VARIABLE_LENGTH, getDefaultDelimiter());
	}

	/**
	 * Constructor.
	 */
	public IntegerVectorParser(char delimiter) {
		this(VARIABLE_LENGTH, delimiter);
	}
	
	@Override
	protected void fillVector(int[] vector, int vectorIndex, CharSequence sequence) {
		vector[vectorIndex] = Integer.parseInt(sequence, 0, sequence.length(), 10);
	}
	
	@Override
	protected int[] newVector(int vectorSize) {
		return new int[vectorSize];
	}
}
