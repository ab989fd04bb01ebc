package com.selsaren.msg.csv.policy.impl;

/**
 * Which lines of a chunk a parser reads: the chunk's lines after the lines still to skip at the
 * start of the file.
 */
public class CsvParserReadingInfo {

	/** index in the file of the first line of the chunk */
	protected final long firstLine;

	/** number of lines in the chunk */
	protected final int lineCount;

	/** number of lines to skip at the start of the chunk */
	protected final int linesToSkip;

	/**
	 * Constructor
	 * @param firstLine index in the file of the first line of the chunk
	 * @param lineCount number of lines in the chunk
	 * @param linesToSkip number of lines to skip at the start of the chunk
	 */
	public CsvParserReadingInfo(long firstLine, int lineCount, int linesToSkip) {
		this.firstLine = firstLine;
		this.lineCount = lineCount;
		this.linesToSkip = linesToSkip;
	}

	public long getFirstLine() {
		return firstLine;
	}

	public int getLineCount() {
		return lineCount;
	}

	public int getLinesToSkip() {
		return linesToSkip;
	}

}
