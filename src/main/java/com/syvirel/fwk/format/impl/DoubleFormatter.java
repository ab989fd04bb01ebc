/*
 * Formats doubles by handing the locale and the optional pattern straight to NumberFormatter,
 * adding only the type key and a fixed name.
 */
package com.syvirel.fwk.format.impl;

import java.util.Locale;

/**
 * Double formatter
 *
 */
public class DoubleFormatter extends NumberFormatter {

	protected static final long serialVersionUID = 1L;

	/**
	 * Key used in FormatterExtendedPlugin and returned by getType().
	 */
	public static final String TYPE = "DOUBLE";

	public DoubleFormatter(Locale locale) {
		super(locale);
	}

	/**
	 * A null pattern is passed on as is.
	 */
	public DoubleFormatter(Locale locale, String pattern) {
		super(locale, pattern);
	}

	@Override
	public String toString() {
		return "Double Formatter";
	}

	@Override
	public String getType() {
		return TYPE;
	}

}
