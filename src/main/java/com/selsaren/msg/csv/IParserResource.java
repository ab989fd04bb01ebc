package com.selsaren.msg.csv;

import java.nio.CharBuffer;

/**
 * Buffers of a parser thread, holding the characters of one chunk split into lines.
 */
public interface IParserResource {

	/**
	 * @return the characters of the chunk, from position 0 to the limit
	 */
	CharBuffer getCharBuffer();

	/**
	 * @return the number of complete lines in the chunk
	 */
	int getLineCount();

	/**
	 * @param line the line index in the chunk
	 * @return the index of the first character of the line
	 */
	int getLineStart(int line);

	/**
	 * @param line the line index in the chunk
	 * @return the index after the last character of the line, line end excluded
	 */
	int getLineEnd(int line);

	/**
	 * @return the field separator
	 */
	char getSeparator();

	/**
	 * @return whether fields may be quoted
	 */
	boolean getProcessQuotes();

}
