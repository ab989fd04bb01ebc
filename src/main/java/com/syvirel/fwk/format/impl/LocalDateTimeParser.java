package com.syvirel.fwk.format.impl;

import java.time.LocalDateTime;

public class LocalDateTimeParser extends ATemporalParser<LocalDateTime> {

	/** Serial version UID */
	private static final long serialVersionUID = 9126144838050350998L;

	/** default pattern */
	public static final String DEFAULT_PATTERN = "yyyy-MM-dd[[]['T']HH:mm[:ss][.SSS]]";

	/** default constructor */
	public LocalDateTimeParser() {
		this(DEFAULT_PATTERN);
	}

	/**
	 * constructor
	 * 
	 * @param pattern the pattern used to parse date-times
	 */
	public LocalDateTimeParser(final String pattern) {
		super(pattern, LocalDateTime.class);
	}

	@Override
	public LocalDateTime doParse(CharSequence sequence) {
		// parseBest tries the queries in order and returns the first that succeeds. The cast holds
		// only while both queries produce a LocalDateTime.
		return (LocalDateTime) formatter.parseBest(sequence, DateTimeUtils::timeLenientLDTFrom, DateTimeUtils::dateLenientLDTFrom);
	}

}
