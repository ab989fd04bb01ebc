package com.syvirel.fwk.format.impl;

import javolution.text.TypeFormat;

/**
 * Specific implementation of vector parser for the Boolean type.
 *
 */
public class BooleanVectorParser extends AVectorParser<boolean[]> {

    /** SerialVersionUID */
    private static final long serialVersionUID = 3921763982850137980L;

    /**
     * Constructor
     *
     * @param length requested vector size
     * @param parsingChar delimiter character to separate the elements in vector
     */
    public BooleanVectorParser(Integer length, char parsingChar) {
        super("boolean", length, parsingChar);
    }

    /**
     * Default constructor with variable length and default delimiter.
     */
    public BooleanVectorParser() {
        this(VARIABLE_LENGTH, AVectorParser.getDefaultDelimiter());
    }

    @Override
    protected void fillVector(boolean[] vector, int index, CharSequence sequence) {
        // Each element is parsed on its own. The index must be below the size passed to newVector,
        // or the array store throws ArrayIndexOutOfBoundsException.
        vector[index] = TypeFormat.parseBoolean(sequence);
    }

    @Override
    protected boolean[] newVector(int vectorSize) {
        return new boolean[vectorSize];
    }

}
