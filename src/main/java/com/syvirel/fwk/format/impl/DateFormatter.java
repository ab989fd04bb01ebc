/*
 * Formats a value with a date pattern and locale: null gives formatNull's text, a Date goes
 * through SimpleDateFormat, a java.time value through DateTimeFormatter, and anything else through
 * String.valueOf. The constructor turns a null pattern into DEFAULT_PATTERN.
 */
package com.syvirel.fwk.format.impl;

import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.Locale;

/**
 * Formatter of {@link Date} and java.time values with a date pattern.
 */
public class DateFormatter extends APatternFormatter {

	/** SerialVersionUID */
	private static final long serialVersionUID = 1L;

	public static final String TYPE = "DATE";

	/** The pattern used when none is given */
	public static final String DEFAULT_PATTERN = "yyyy-MM-dd";

	public DateFormatter(Locale locale) {
		this(locale, null);
	}

	public DateFormatter(Locale locale, String pattern) {
		super(locale, pattern == null ? DEFAULT_PATTERN : pattern);
	}

	@Override
	public String format(Object value) {
		if (value == null) {
			return formatNull();
		} else if (value instanceof Date) {
			return new SimpleDateFormat(pattern, locale).format((Date) value);
		} else if (value instanceof TemporalAccessor) {
			// A value lacking a field the pattern asks for fails, for example a LocalTime with
			// "yyyy-MM-dd".
			return DateTimeFormatter.ofPattern(pattern, locale).format((TemporalAccessor) value);
		}
		// Other types give their string form instead of failing.
		return String.valueOf(value);
	}

	@Override
	public String toString() {
		return "Date Formatter";
	}

	@Override
	public String getType() {
		return TYPE;
	}

}
