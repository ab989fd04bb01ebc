package com.syvirel.fwk.format.impl;

import java.time.LocalDate;

public class LocalDateParser extends ATemporalParser<LocalDate> {

	/** Serial version UID */
	private static final long serialVersionUID = 6026479402911744470L;

	/** default pattern */
	public static final String DEFAULT_PATTERN = "yyyy-MM-dd";

	/** default constructor */
	public LocalDateParser() {
		this(DEFAULT_PATTERN);
	}

	/**
	 * constructor
	 * 
	 * @param localDatePattern the pattern used to parse dates
	 */
	public LocalDateParser(final String localDatePattern) {
		super(localDatePattern, LocalDate.class);
	}

	@Override
	public LocalDate doParse(CharSequence sequence) {
		// Throws DateTimeParseException unless the whole sequence matches formatter. Same default
		// pattern as FastLocalDateParser, but goes through the formatter.
		return LocalDate.parse(sequence, formatter);
	}

}
