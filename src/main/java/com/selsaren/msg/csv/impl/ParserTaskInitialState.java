package com.selsaren.msg.csv.impl;

/**
 * State handed by a {@link ParserTask} to the task parsing the next chunk of the channel.
 */
public class ParserTaskInitialState {

	/** Index in the file of the first line of the next chunk */
	protected final long firstLine;

	/** Characters of a line not yet complete, to put before the next chunk, or null */
	protected final char[] additionalInitialChars;

	/**
	 * Constructor
	 * @param firstLine index in the file of the first line of the next chunk
	 * @param additionalInitialChars characters to put before the next chunk, or <code>null</code>
	 */
	public ParserTaskInitialState(long firstLine, char[] additionalInitialChars) {
		this.firstLine = firstLine;
		this.additionalInitialChars = additionalInitialChars;
	}

	public long getFirstLine() {
		return firstLine;
	}

	public char[] getAdditionalInitialChars() {
		return additionalInitialChars;
	}

}
