package com.syvirel.fwk.format.impl;

/** A parser to read string vectors */
public class StringVectorParser extends AVectorParser<String[]> {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 *
	 * @param length the length of the vector, or VARIABLE_LENGTH
	 * @param delimiter the character separating the vector elements
	 */
	public StringVectorParser(Integer length, char delimiter) {
		super("string", length, delimiter);
	}

	/**
	 * Default constructor with variable length and default delimiter.
	 */
	public StringVectorParser() {
		this(VARIABLE_LENGTH, getDefaultDelimiter());
	}

	@Override
	protected void fillVector(String[] vector, int index, CharSequence sequence) {
		vector[index] = sequence.toString();
	}

	@Override
	protected String[] newVector(int vectorSize) {
		return new String[vectorSize];
	}

}
