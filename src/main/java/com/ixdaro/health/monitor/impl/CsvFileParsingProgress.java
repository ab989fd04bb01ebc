package com.ixdaro.health.monitor.impl;

import com.selsaren.msg.csv.IParsingInfo;

/**
 * The parsing of a CSV file goes on.
 */
public class CsvFileParsingProgress extends ACsvFileParsingEvent {

	/**
	 * Constructor
	 * @param fileName the full name of the file
	 * @param parsingInfo the statistics of the parsing so far
	 */
	public CsvFileParsingProgress(String fileName, IParsingInfo parsingInfo) {
		super(fileName, parsingInfo);
	}

	@Override
	public int getVerbosity() {
		return 3;
	}

}
