package com.selsaren.msg.csv;

import java.util.Map;

/**
 * Settings of a CSV parser.
 */
public interface ICSVParserConfiguration extends IFileParserConfiguration {

	/**
	 * @return the field separator
	 */
	char getSeparator();

	/**
	 * @return the number of columns of each line
	 */
	int getColumnCount();

	/**
	 * @return whether fields may be quoted
	 */
	boolean getProcessQuotes();

	/**
	 * @return the names of the columns by index
	 */
	Map<Integer, String> getColumns();

}
