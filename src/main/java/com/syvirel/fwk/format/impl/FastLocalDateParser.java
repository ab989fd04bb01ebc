package com.syvirel.fwk.format.impl;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.selsaren.msg.IVariablePluginValue;
import com.syvirel.fwk.format.IVariableParser;
import com.syvirel.fwk.types.impl.PluginValue;

import java.time.LocalDate;
import java.util.regex.Pattern;

/**
 * An implementation of {@link IVariableParser} for {@link LocalDate} that splits the sequence on the
 * pattern's separator and reads year, month and day of month with {@link Integer#parseInt(String)}.
 */
public class FastLocalDateParser extends PluginValue implements IVariableParser<LocalDate> {

	/** Class serial ID */
	private static final long serialVersionUID = 8307241750020330185L;

	/** This Plugin key */
	public static final String PLUGIN_KEY = "fastLocalDate";

	/** The default pattern */
	public static final String DEFAULT_PATTERN = "yyyy-MM-dd";

	/** the used pattern */
	protected final String pattern;

	/** the sequence separator */
	protected final String separator;

	/** the indexes to be used to read the various fields */
	protected final int[] chronoFieldIndexes;

	/** constructor */
	public FastLocalDateParser() {
		this(DEFAULT_PATTERN);
	}

	/**
	 * Constructor
	 * @param pattern The pattern used to parse the message
	 */
	public FastLocalDateParser(final String pattern) {
		// The pattern is only read for its first non-letter character and its first letter. The
		// pattern is not otherwise checked against the input.
		this.pattern = pattern;

		// Look for separator
		String separator = null;
		// The separator is the first non-letter character. For example, "yyyy-MM-dd" gives "-" and
		// "dd/MM/yyyy" gives "/". An empty or all-letter pattern leaves it null and is rejected.
		for (int i = 0; i < pattern.length(); ++i) {
			final char cur = pattern.charAt(i);
			if (!Character.isLetter(cur)) {
				separator = String.valueOf(cur);
				break;
			}
		}
		if (separator == null) {
			throw new IxdaRoRuntimeException("Unable to create a " + FastLocalDateParser.class + " with pattern " + pattern + ": no separator was found in the pattern.");
		} else {
			this.separator = separator;
		}

		// Get the fields order
		switch (pattern.charAt(0)) {
		case 'y':
			this.chronoFieldIndexes = new int[] { 0, 1, 2 };
			break;
		case 'M':
			this.chronoFieldIndexes = new int[] { 2, 0, 1 };
			break;
		case 'd':
			this.chronoFieldIndexes = new int[] { 2, 1, 0 };
			break;

		default:
			throw new IxdaRoRuntimeException("Unable to create a " + FastLocalDateParser.class + " with pattern " + pattern + ": invalid fields");
		}
	}

	@Override
	public String description() {
		return "Performance oriented parser for " + LocalDate.class.getName();
	}

	@Override
	public Object key() {
		// With the default pattern this gives "fastLocalDate[yyyy-MM-dd]", the form parseKey reads
		// back.
		return pattern == null ? PLUGIN_KEY + "[]" : PLUGIN_KEY + "[" + pattern + "]";
	}

	@Override
	public LocalDate parse(final CharSequence sequence) {
		// An empty sequence and the literal text "null" both give null rather than an error.
		if (sequence.length() != 0 && !sequence.toString().equals("null")) {
			// The separator is quoted, so a "." or "|" separator is matched literally and not as a
			// regex.
			final String[] splittedSequence = sequence.toString().split(Pattern.quote(this.separator));

			// String.split drops trailing empty strings, so "2020-01-" yields 2 fields and is
			// rejected here.
			if (splittedSequence.length != 3) {
				throw new IxdaRoRuntimeException("Unable to parse sequence " + sequence + " with parser " + this + ": The number of remaining fields after splitting must be 3 (year, month and day).");
			} else {
				// Parse fields
				final int year = parseField(splittedSequence, 0);
				final int month = parseField(splittedSequence, 1);
				final int dayOfMonth = parseField(splittedSequence, 2);

				// Try to create the local date
				return LocalDate.of(year, month, dayOfMonth);
			}
		} else {
			return null;
		}
	}

	/**
	 * Parse a chronofield as a integer
	 * @param splittedSequence The numeric fields, splitted from the original sequence
	 * @param fieldIndex The field index in the given pattern
	 * @return the integer field, as an int
	 */
	protected int parseField(final String[] splittedSequence, final int fieldIndex) {
		// A non-numeric field throws NumberFormatException. Out-of-range values pass here and fail
		// in LocalDate.of.
		return Integer.parseInt(splittedSequence[this.chronoFieldIndexes[fieldIndex]]);
	}

	@Override
	public IVariablePluginValue parseKey(final String key) {
		// Checks
		if (key == null) {
			return null;
		}
		final int firstLeftBracketIndex = key.indexOf('[');
		// At least one character is required before '['.
		if (firstLeftBracketIndex < 1) {
			return null;
		}
		final int lastRightBracketIndex = key.lastIndexOf(']');
		if (lastRightBracketIndex < firstLeftBracketIndex + 1) {
			return null;
		}

		// Split
		final String targetNameInKey = key.substring(0, firstLeftBracketIndex);
		// The pattern runs from the first '[' to the last ']'.
		final String pattern = key.substring(firstLeftBracketIndex + 1, lastRightBracketIndex);

		// Compare
		if (PLUGIN_KEY.toLowerCase().equals(targetNameInKey.toLowerCase())) {
			// Use the default pattern if one was not provided
			if (pattern.length() > 0) {
				// The name is compared ignoring case. Empty brackets select DEFAULT_PATTERN.
				try {
					return new FastLocalDateParser(pattern);
				} catch (Exception e) {
					throw new IxdaRoRuntimeException("Failing to instantiate " + this.getClass().getSimpleName() + " from parser key "
							+ key, e);
				}
			} else {
				try {
					return new FastLocalDateParser();
				} catch (Exception e) {
					throw new IxdaRoRuntimeException("Failing to instantiate " + this.getClass().getSimpleName() + " from parser key "
							+ key, e);
				}
			}
		} else {
			return null;
		}
	}

}
