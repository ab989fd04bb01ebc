/*
 * Parses text into a java.time value of type T using a DateTimeFormatter built from a stored
 * pattern, leaving the actual conversion to the subclass's doParse. The pattern also forms the
 * parser's key, "SimpleName[pattern]", and parseKey reads such a key back into a new parser of the
 * same concrete class through reflection. The formatter is rebuilt from the pattern whenever an
 * instance is deserialized.
 */
package com.syvirel.fwk.format.impl;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.syvirel.fwk.format.IVariableParser;
import com.syvirel.fwk.types.impl.PluginValue;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAccessor;

public abstract class ATemporalParser<T extends TemporalAccessor> extends PluginValue implements IVariableParser<T> {

    private static final long serialVersionUID = 1L;

    protected final String pattern;
    /** Not serializable, so transient and built again from the pattern in readObject */
    protected transient DateTimeFormatter formatter;
    protected final Class<T> clazz;

    /**
     * @param pattern
     *        The pattern used to parse the date.
     * @param clazz
     *        The type of the class to parse.
     */
    public ATemporalParser(String pattern, final Class<T> clazz) {
        this.pattern = pattern;
        this.formatter = DateTimeFormatter.ofPattern(pattern);
        this.clazz = clazz;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        formatter = DateTimeFormatter.ofPattern(pattern);
    }

    public DateTimeFormatter getFormatter() {
        return formatter;
    }

    @Override
    public Object key() {
        return buildKey(this.pattern);
    }

    @Override
    public T parse(CharSequence sequence) {
        // An empty sequence or the literal text "null" gives null rather than an exception.
        if (sequence.length() == 0 || sequence.toString().equals("null")) {
            return null;
        } else {
            try {
                return doParse(sequence);
            } catch (DateTimeParseException e) {
                // Only DateTimeParseException is wrapped here; any other runtime exception thrown
                // by doParse propagates unchanged.
                throw new IxdaRoRuntimeException(e,
                        "Date parsing of char sequence {0} failed. Date pattern was {1}.", sequence, pattern);
            }
        }
    }

    protected abstract T doParse(CharSequence sequence);

    @Override
    public String description() {
        return "Parser for " + clazz.getName();
    }

    @Override
    public IVariableParser<T> parseKey(String key) {
        if (key == null)
            return null;
        int firstLeftBracketIndex = key.indexOf('[');
        // The opening bracket must exist and must not be the first character, so the class-name
        // part is never empty.
        if (firstLeftBracketIndex < 1)
            return null;
        int lastRightBracketIndex = key.lastIndexOf(']');
        // Rejects a key with no closing bracket (index -1) or one placed before the opening
        // bracket. For "LocalDate[]", index 10 is not below 9 + 1, so the key passes with an empty
        // pattern.
        if (lastRightBracketIndex < firstLeftBracketIndex + 1) {
            return null;
        }

        final String className = this.clazz.getSimpleName();
        final String classNameInKey = key.substring(0, firstLeftBracketIndex);
        // lastIndexOf keeps any inner ']' in the pattern. With "LocalDate[yyyyMMdd]", the brackets
        // sit at 9 and 18, giving "LocalDate" and "yyyyMMdd".
        final String pattern = key.substring(firstLeftBracketIndex + 1, lastRightBracketIndex);
        if (className.equalsIgnoreCase(classNameInKey)) {
            if (pattern.length() > 0) {
                try {
                    // The concrete subclass must declare a public constructor taking one String,
                    // or this key fails with IxdaRoRuntimeException.
                    return (IVariableParser<T>) this.getClass().getConstructor(String.class).newInstance(pattern);
                } catch (Exception e) {
                    throw new IxdaRoRuntimeException(
                            "Failing to instantiate " + this.getClass().getSimpleName() + " from parser key " + key, e);
                }
            } else {
                try {
                    // An empty pattern needs a public no-argument constructor on the subclass.
                    return (IVariableParser<T>) this.getClass().getConstructor().newInstance();
                } catch (Exception e) {
                    throw new IxdaRoRuntimeException(
                            "Failing to instantiate " + this.getClass().getSimpleName() + " from parser key " + key, e);
                }
            }
        }
        return null;
    }

    protected String buildKey(String pattern) {
        String className = this.clazz.getSimpleName();
        // A null pattern gives "Name[]", which parseKey maps back to the no-argument constructor.
        return (pattern == null) ? className + "[]" : className + "[" + pattern + "]";
    }

}
