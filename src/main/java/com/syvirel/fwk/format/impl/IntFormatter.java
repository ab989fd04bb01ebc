/*
 * Formats integers with NumberFormatter, changing only the toString label and the type key "INT",
 * which FormatterExtendedPlugin also uses to register this class.
 */
package com.syvirel.fwk.format.impl;

import java.util.Locale;

/**
 * Integer formatter
 * 
 */
public class IntFormatter extends NumberFormatter {

	protected static final long serialVersionUID = 65421332846231l;
	
	public static final String TYPE = "INT";

	public IntFormatter(Locale locale) {
		super(locale);
	}

	public IntFormatter(Locale locale, String pattern) {
		super(locale, pattern);
	}

	@Override
	public String toString() {
		return "Int Formatter";
	}

	@Override
	public String getType() {
		return TYPE;
	}

}
