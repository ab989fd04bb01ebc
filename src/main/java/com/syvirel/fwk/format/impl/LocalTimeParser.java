package com.syvirel.fwk.format.impl;

import java.time.LocalTime;

public class LocalTimeParser extends ATemporalParser<LocalTime> {

	/** serial version UID */
	private static final long serialVersionUID = -4012467447519525519L;

	/** the default pattern */
	public static final String DEFAULT_PATTERN = "HH:mm[:ss][.SSS]";

	/** constructor */
	public LocalTimeParser() {
		this(DEFAULT_PATTERN);
	}

	/**
	 * constructor
	 * 
	 * @param pattern the pattern used to parse times
	 */
	public LocalTimeParser(final String pattern) {
		super(pattern, LocalTime.class);
	}

	@Override
	public LocalTime doParse(CharSequence sequence) {
		return LocalTime.parse(sequence, formatter);
	}

}
