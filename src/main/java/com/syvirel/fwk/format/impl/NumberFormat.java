package com.syvirel.fwk.format.impl;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A number format for a locale and an optional pattern. Not thread-safe.
 */
public class NumberFormat {

	/** The underlying format */
	protected final java.text.NumberFormat format;

	/**
	 * @param locale the locale whose default number format is used
	 */
	public NumberFormat(Locale locale) {
		this.format = java.text.NumberFormat.getNumberInstance(locale);
	}

	/**
	 * @param pattern a {@link DecimalFormat} pattern
	 * @param locale the locale of the symbols
	 */
	public NumberFormat(String pattern, Locale locale) {
		this.format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(locale));
	}

	/**
	 * @param value a number
	 * @return the formatted number
	 * @throws IllegalArgumentException when the value is not a number
	 */
	public String formatValue(Object value) {
		return format.format(value);
	}

}
