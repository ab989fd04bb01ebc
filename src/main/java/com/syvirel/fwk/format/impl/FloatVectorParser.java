package com.syvirel.fwk.format.impl;

import javolution.text.TypeFormat;

/*** A parser to read float vectors */
public class FloatVectorParser extends AVectorParser<float[]>{

	/** serialVersionUID */
	private static final long serialVersionUID = -1629749110749724894L;

	/**
	 * Constructor.
	 * 
	 * @param length
	 *            the length of the vector, or AVectorParser.VARIABLE_LENGTH
	 *            if there is no fixed length.
	 * @param delimiter
	 *            the character separating the vector elements.
	 */
	public FloatVectorParser(final Integer length, final char delimiter) {
		// Passes "float" as the name given to the base class.
		super("float", length, delimiter);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param length
	 *            the length of the vector, or AVectorParser.VARIABLE_LENGTH
	 *            if there is no fixed length.
	 */
	public FloatVectorParser(final Integer length) {
		this(length, AVectorParser.getDefaultDelimiter());
	}

	/**
	 * Constructor.
	 */
	public FloatVectorParser() {
		// This no-argument form is the one ParserPlugin registers: variable length, default
		// delimiter.
		this(AVectorParser.VARIABLE_LENGTH, AVectorParser.getDefaultDelimiter());
	}

	/**
	 * Constructor.
	 * 
	 * @param delimiter
	 *            the character separating the vector elements.
	 */
	public FloatVectorParser(final char delimiter) {
		this(AVectorParser.VARIABLE_LENGTH, delimiter);
	}

	@Override
	protected void fillVector(final float[] vector, final int vectorIndex, final CharSequence sequence) {
		// Each element's text is parsed separately; bad text makes the whole vector parse fail.
		vector[vectorIndex] = TypeFormat.parseFloat(sequence);
	}
	
	@Override
	protected float[] newVector(int vectorSize) {
		return new float[vectorSize];
	}

}
