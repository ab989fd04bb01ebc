package com.ixdaro.health.monitor.impl;

import com.selsaren.msg.csv.IParsingInfo;

/**
 * The parsing of a CSV file is done.
 */
public class CsvFileParsingDone extends ACsvFileParsingEvent {

	/**
	 * Constructor
	 * @param fileName the full name of the file
	 * @param parsingInfo the statistics of the parsing
	 */
	public CsvFileParsingDone(String fileName, IParsingInfo parsingInfo) {
		super(fileName, parsingInfo);
	}

	@Override
	public int getVerbosity() {
		return 2;
	}

}
