/*
 * Reads int[] vectors by supplying AVectorParser's two hooks under the element key "int":
 * newVector allocates an array of the requested size, and fillVector parses one element in base 10
 * into a given slot.
 */
package com.syvirel.fwk.format.impl;

/** A parser to read int vectors */
public class IntVectorParser extends AVectorParser<int[]> {

	/** serialVersionUID */
	private static final long serialVersionUID = 3921763982850137980L;

	/**
	 * Constructor.
	 */
	public IntVectorParser(final Integer length, final char delimiter) {
		super("int", length, delimiter);
	}

	/**
	 * Constructor.
	 */
	public IntVectorParser() {
		// With no arguments, the vector has variable length and uses the shared default delimiter.
		this(VARIABLE_LENGTH, getDefaultDelimiter());
	}

	@Override
	protected void fillVector(final int[] vector, final int index, final CharSequence sequence) {
		vector[index] = Integer.parseInt(sequence, 0, sequence.length(), 10);
	}

	@Override
	protected int[] newVector(int vectorSize) {
		return new int[vectorSize];
	}
}
