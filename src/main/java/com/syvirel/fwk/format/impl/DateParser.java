package com.syvirel.fwk.format.impl;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.syvirel.fwk.format.IVariableParser;
import com.syvirel.fwk.types.impl.PluginValue;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Parser that can transform a char sequence into a {@link Date} object.
 * The date pattern can be specified.<br>
 * If not it uses the default pattern {@link #DEFAULT_PATTERN}.
 *
 */
public class DateParser extends PluginValue implements IVariableParser<Date> {

    /**
     * SerialVersionUID
     */
    private static final long serialVersionUID = -4844789629619439588L;

    /**
     * Default pattern
     */
    public static final String DEFAULT_PATTERN = "yyyyMMdd";

    /**
     * Parsing pattern
     */
    protected String datePattern;

    /**
     * Thread-safe date formatter, not serialized: see {@link #readResolve()}
     */
    protected final transient ThreadLocal<DateFormat> dateFormat = new ThreadLocal<DateFormat>() {
        // SimpleDateFormat is not thread-safe, so each thread builds its own instance from
        // datePattern the first time it calls get.
        @Override
        public DateFormat initialValue() {
            SimpleDateFormat format = new SimpleDateFormat(datePattern);
            // Non-lenient parsing rejects out-of-range fields such as month 13 with ParseException
            // instead of rolling them over.
            format.setLenient(false);
            return format;
        }
    };

    /**
     * The formatter is transient, so a deserialized parser is built again from its pattern.
     *
     * @return a parser of the same pattern
     */
    private Object readResolve() {
        return new DateParser(datePattern);
    }

    /** Constructor with {@link #DEFAULT_PATTERN}. */
    public DateParser() {
        this(DEFAULT_PATTERN);
    }

    /**
     * Constructor
     *
     * @param datePattern Date pattern
     *
     */
    public DateParser(String datePattern) {
        this.datePattern = datePattern;
    }

    /**
     * Build the key associated to a date parser
     *
     * @param datePattern Date pattern
     * @return Key for this parser
     *
     */
    protected String buildKey(String datePattern) {
        // A null pattern gives "DATE[]", which parseKey maps back to a parser using
        // DEFAULT_PATTERN.
        return (datePattern == null) ? "DATE[]" : "DATE[" + datePattern + "]";
    }

    @Override
    public Date parse(CharSequence sequence) throws IxdaRoRuntimeException {
        // Empty input or the literal text "null" maps to null. A null sequence throws
        // NullPointerException.
        if (sequence.length() == 0 || sequence.toString().equals("null")) {
            return null;
        } else {
            try {
                // DateFormat.parse(String) reads from the start and may ignore characters left
                // after a valid date.
                return dateFormat.get().parse(sequence.toString());
            } catch (ParseException e) {
                throw new IxdaRoRuntimeException(e,
                        "Date parsing of char sequence {0} failed. Date pattern was {1}.", sequence, datePattern);
            } catch (RuntimeException e) {
                throw new IxdaRoRuntimeException(e,
                        "Date parsing of char sequence {0} failed. Date pattern was {1}.", sequence, datePattern);
            }
        }
    }

    @Override
    public String description() {
        return "Parser of java.util.Date dates";
    }

    @Override
    public Object key() {
        return buildKey(datePattern);
    }

    @Override
    public IVariableParser<Date> parseKey(String key) {
        if (key == null)
            return null;
        // The prefix is matched case-insensitively. The pattern ends at the first ']', so
        // "DATE[a]b]" keeps only "a".
        if (key.matches("[dD][aA][tT][eE]\\[.+\\]")) {
            String datePattern = key.substring(1 + key.indexOf("["), key.indexOf("]"));
            if (datePattern.length() > 0) {
                return new DateParser(datePattern);
            }
        }
        // An empty bracket pair selects the default pattern.
        if (key.matches("[dD][aA][tT][eE]\\[\\]")) {
            return new DateParser();
        }
        return null;
    }
}
