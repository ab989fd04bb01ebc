package com.syvirel.fwk.format.impl;

import java.time.ZonedDateTime;

/**
 * Parser of {@link ZonedDateTime} values with a date-time pattern.
 */
public class ZonedDateTimeParser extends ATemporalParser<ZonedDateTime> {

	/** Serial version UID */
	private static final long serialVersionUID = 1L;

	/** default pattern: a missing time gives midnight and a missing zone the system one */
	public static final String DEFAULT_PATTERN = "yyyy-MM-dd['T'HH:mm[:ss][.SSS]][XXX]['['VV']']";

	/** default constructor */
	public ZonedDateTimeParser() {
		this(DEFAULT_PATTERN);
	}

	/**
	 * constructor
	 *
	 * @param pattern the pattern used to parse zoned date-times
	 */
	public ZonedDateTimeParser(final String pattern) {
		super(pattern, ZonedDateTime.class);
	}

	@Override
	public ZonedDateTime doParse(CharSequence sequence) {
		return formatter.parse(sequence, DateTimeUtils::lenientZDTFrom);
	}

}
