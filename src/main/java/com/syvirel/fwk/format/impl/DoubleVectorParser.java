package com.syvirel.fwk.format.impl;

/**
 * Specific implementation of vector parser :
 * double[] version.
 *
 */
public class DoubleVectorParser extends AVectorParser<double[]> {


	/** SerialVersionUID */
	private static final long serialVersionUID = 3921763982850137980L;

	/**
	 * Constructor
	 *
	 * @param length requested vector size
	 * @param parsingChar delimiter character to separate the elements in vector
	 */
	public DoubleVectorParser(Integer length, char parsingChar) {
		super("double", length, parsingChar);
	}

	/**
	 * Default constructor with variable length and default delimiter.
	 */
	public DoubleVectorParser(){
		this(VARIABLE_LENGTH,AVectorParser.getDefaultDelimiter());
	}

	@Override
	protected void fillVector(double[] vector, int index, CharSequence sequence) {
		// Uses the same length-based choice of parser as DoubleParser, so each element follows the
		// same parsing rules.
		vector[index] = DoubleParser.getParsedDouble(sequence);
	}
	@Override
	protected double[] newVector(int vectorSize) {
		return new double[vectorSize];
	}

}
