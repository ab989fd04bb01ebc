package com.ixdaro.health.monitor.impl;

import com.ixdaro.health.monitor.IHealthEvent;
import com.selsaren.msg.csv.IParsingInfo;

/**
 * An event on the parsing of a CSV file.
 */
public abstract class ACsvFileParsingEvent implements IHealthEvent {

	/** the full name of the file */
	protected final String fileName;

	/** the statistics of the parsing so far */
	protected final IParsingInfo parsingInfo;

	/**
	 * Constructor
	 * @param fileName the full name of the file
	 * @param parsingInfo the statistics of the parsing so far
	 */
	protected ACsvFileParsingEvent(String fileName, IParsingInfo parsingInfo) {
		this.fileName = fileName;
		this.parsingInfo = parsingInfo;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[file=" + fileName + ", " + parsingInfo + "]";
	}

}
