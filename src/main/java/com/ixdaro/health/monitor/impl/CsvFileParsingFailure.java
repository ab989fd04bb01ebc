package com.ixdaro.health.monitor.impl;

import com.selsaren.msg.csv.IParsingInfo;

/**
 * A part of a CSV file could not be parsed.
 */
public class CsvFileParsingFailure extends ACsvFileParsingEvent {

	/** the failure */
	protected final Throwable failure;

	/**
	 * Constructor
	 * @param fileName the full name of the file
	 * @param parsingInfo the statistics of the parsing so far
	 * @param failure the failure
	 */
	public CsvFileParsingFailure(String fileName, IParsingInfo parsingInfo, Throwable failure) {
		super(fileName, parsingInfo);
		this.failure = failure;
	}

	@Override
	public int getVerbosity() {
		return 1;
	}

	@Override
	public String toString() {
		return super.toString() + ": " + failure;
	}

}
