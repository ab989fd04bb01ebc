/*
 * Parses text into a boolean through TypeFormat, returning a boxed value or null from parse and a
 * primitive from parseBoolean; its key is the fixed string "boolean".
 */
package com.syvirel.fwk.format.impl;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.syvirel.fwk.format.IBooleanParser;
import com.syvirel.fwk.types.impl.PluginValue;

import javolution.text.TypeFormat;

/**
 * Parser that can transform a char sequence into an {@link Boolean} object.
 *
 */
public class BooleanParser extends PluginValue implements IBooleanParser {

    /**
     * SerialVersionUID
     */
    private static final long serialVersionUID = -4844789629619439588L;

    /** Constructor */
    public BooleanParser() {
        // Nothing
    }

    @Override
    public Boolean parse(CharSequence sequence) throws IxdaRoRuntimeException {
        // An empty sequence yields null. Any other text goes to TypeFormat, whose exception on bad
        // input passes straight through.
        return sequence.length() > 0 ? Boolean.valueOf(TypeFormat.parseBoolean(sequence)) : null;
    }

    @Override
    public boolean parseBoolean(CharSequence sequence) throws NumberFormatException {
        // Unlike parse, this has no empty-sequence check; every input goes to TypeFormat.
        return TypeFormat.parseBoolean(sequence);
    }

    @Override
    public String description() {
        return "boolean field parser";
    }

    @Override
    public Object key() {
        return "boolean";
    }
}
