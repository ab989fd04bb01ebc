/*
 * Holds the charset and the count of leading lines that a CSV file parser uses, defaulting to the
 * platform charset and zero skipped lines. setCharsetName resolves a name through createCharset,
 * which falls back to the default charset when the name is null or cannot be resolved, logging a
 * warning with the available charsets in the second case.
 */
package com.selsaren.msg.csv.impl;

import com.selsaren.msg.csv.IFileParserConfiguration;

import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Basic data model common to all CSV File Parsers.
 */
public class FileParserConfiguration implements IFileParserConfiguration {

	private static final transient Logger logger = Logger.getLogger(FileParserConfiguration.class.getName());

	/**
	 * Not range-checked here or in the setter, so any int, even a negative one, is stored as
	 * given.
	 */
	protected int numberSkippedLines;

	/** Charset for the file */
	protected Charset charset;

	public FileParserConfiguration() {
		this(Charset.defaultCharset(), 0);
	}

	public FileParserConfiguration(Charset charset, int numberSkippedLines) {
		super();
		this.numberSkippedLines = numberSkippedLines;
		this.charset = charset;
	}

	@Override
	public Charset getCharset() {
		return charset;
	}

	@Override
	public int getNumberSkippedLines() {
		return numberSkippedLines;
	}

	@Override
	public void setNumberSkippedLines(int nb) {
		this.numberSkippedLines = nb;
	}

	@Override
	public void setCharset(Charset charset) {
		this.charset = charset;
	}

	public void setCharsetName(String charsetName) {
		// createCharset never yields null, so this setter always receives a usable charset.
		Charset charset = createCharset(charsetName);
		this.setCharset(charset);
	}

	/**
	 * Creates the Charset or returns the default one if the given charset is not found :
	 * {@link Charset#defaultCharset()}
	 * 
	 * @param charsetName the name of the charset, or <code>null</code> for the default one
	 * @return the created charset
	 */
	public Charset createCharset(String charsetName) {
		Charset charset = null;
		// A null name is treated as a request for the default, so no warning is logged.
		if (charsetName == null) {
			charset = Charset.defaultCharset();
		} else {
			try {
				// forName either returns a charset or throws, for example for a malformed or
				// unsupported name; those exceptions land in the branch below.
				charset = Charset.forName(charsetName);
			} catch (Exception e) {
				if (charset == null) {
					logger.log(
							Level.WARNING, "Charset is undefined. Automatically switching to default Charset ({0}). Available Charset are : {1}.",
							new Object[] { Charset.defaultCharset().name(), Charset.availableCharsets().toString() });
					return Charset.defaultCharset();
				}
			} catch (Throwable e) {
				if (charset == null) {
					logger.log(
							Level.WARNING, "Charset is undefined. Automatically switching to default Charset ({0}). Available Charset are : {1}.",
							new Object[] { Charset.defaultCharset().name(), Charset.availableCharsets().toString() });
					return Charset.defaultCharset();
				} else {
					throw e;
				}
			}
			if (charset == null) {
				logger.log(
						Level.WARNING, "Charset is undefined. Automatically switching to default Charset ({0}). Available Charset are : {1}.",
						new Object[] { Charset.defaultCharset().name(), Charset.availableCharsets().toString() });
				return Charset.defaultCharset();
			}
		}
		return charset;
	}

}
