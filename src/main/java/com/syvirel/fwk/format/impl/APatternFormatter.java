package com.syvirel.fwk.format.impl;

import com.syvirel.fwk.format.IFormatter;

import java.util.Locale;

/**
 * Base of the formatters that follow a locale and a pattern.
 */
public abstract class APatternFormatter extends ALocalizable implements IFormatter {

	/** SerialVersionUID */
	private static final long serialVersionUID = 1L;

	/** The pattern, or null for the default one */
	protected final String pattern;

	/**
	 * Constructor
	 *
	 * @param locale the locale used for formatting
	 * @param pattern the pattern, or null for the default one
	 */
	public APatternFormatter(Locale locale, String pattern) {
		super(locale);
		this.pattern = pattern;
	}

	/**
	 * @return the text of a null value
	 */
	protected String formatNull() {
		return "";
	}

}
