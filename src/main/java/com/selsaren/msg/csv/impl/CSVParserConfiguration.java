package com.selsaren.msg.csv.impl;

import com.selsaren.msg.csv.ICSVParserConfiguration;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Default implementation of {@link ICSVParserConfiguration}.
 */
public class CSVParserConfiguration extends FileParserConfiguration implements ICSVParserConfiguration {

	protected final char separator;

	protected final int columnCount;

	protected final boolean processQuotes;

	/** Kept as given; no part of the parser reads it. */
	protected final boolean acceptOverflowingLines;

	/** Column names by index */
	protected final Map<Integer, String> columns;

	/**
	 * Constructor
	 * @param charset the charset of the files
	 * @param separator the field separator
	 * @param columnCount the number of columns; fields after them are ignored
	 * @param processQuotes whether fields may be quoted
	 * @param acceptOverflowingLines kept as given
	 * @param numberSkippedLines the number of lines skipped at the start of each file
	 * @param columns the column names by index
	 */
	public CSVParserConfiguration(Charset charset, char separator, int columnCount, boolean processQuotes,
			boolean acceptOverflowingLines, int numberSkippedLines, Map<Integer, String> columns) {
		super(charset, numberSkippedLines);
		this.separator = separator;
		this.columnCount = columnCount;
		this.processQuotes = processQuotes;
		this.acceptOverflowingLines = acceptOverflowingLines;
		this.columns = columns;
	}

	/**
	 * @param columnNames column names in order
	 * @return the names by index, in order
	 */
	public static Map<Integer, String> toMap(List<String> columnNames) {
		final Map<Integer, String> map = new LinkedHashMap<>();
		for (int i = 0; i < columnNames.size(); i++) {
			map.put(i, columnNames.get(i));
		}
		return map;
	}

	@Override
	public char getSeparator() {
		return separator;
	}

	@Override
	public int getColumnCount() {
		return columnCount;
	}

	@Override
	public boolean getProcessQuotes() {
		return processQuotes;
	}

	@Override
	public Map<Integer, String> getColumns() {
		return columns;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[charset=" + charset + ", separator='" + separator + "', columns=" + columns
				+ ", processQuotes=" + processQuotes + ", skippedLines=" + numberSkippedLines + "]";
	}

}
