package com.selsaren.msg.csv;

import java.nio.charset.Charset;

/**
 * Settings common to all file parsers.
 */
public interface IFileParserConfiguration {

	/**
	 * @return the charset of the files
	 */
	Charset getCharset();

	/**
	 * @param charset the charset of the files
	 */
	void setCharset(Charset charset);

	/**
	 * @return the number of lines skipped at the start of each file
	 */
	int getNumberSkippedLines();

	/**
	 * @param nb the number of lines skipped at the start of each file
	 */
	void setNumberSkippedLines(int nb);

}
