package com.syvirel.fwk.format.impl;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.syvirel.fwk.Registry;
import com.syvirel.fwk.format.IParser;
import com.syvirel.fwk.format.IVariableParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A parser to read typed vectors from a sequence as {@link Object Object[]} */
public class ObjectVectorParser extends AVectorParser<Object[]> {

	/** serialVersionUID */
	private static final long serialVersionUID = 3921763982850137980L;

	/** The type parser */
	protected final IParser<?> type;

	/**
	 * Builds a key in the form parseKey accepts; ';' is the default and is omitted. For example,
	 * type "double" with length 3 and '|' gives "vector[double,3,|]"; with no length it gives
	 * "vector[double,,|]"; with ';' and no length it gives "vector[double]".
	 */
	protected String buildKey(
			final IParser<?> type,
			final Integer length,
			final Character delimiter) {
		// Check type
		if (type == null)
			return buildKey(length, delimiter);

		if (length == null) {
			// No length
			if (delimiter != null && !delimiter.equals(';'))
				return "vector[" + type.key().toString() + ",," + delimiter.toString() + "]";
			else
				return "vector[" + type.key().toString() + "]";
		} else {
			// With length
			if (delimiter != null && !delimiter.equals(';'))
				return "vector[" + type.key().toString() + "," + length.toString() + "," + delimiter.toString() + "]";
			else
				return "vector[" + type.key().toString() + "," + length.toString() + "]";
		}
	}

	/**
	 * Constructor.
	 */
	public ObjectVectorParser(IParser<?> type, final Integer length, final char delimiter) {
		super("vector", length, delimiter);
		this.type = type;
	}

	/** Constructor. */
	public ObjectVectorParser() {
		this(DEFAULT_PARSER, VARIABLE_LENGTH, ';');
	}

	@Override
	protected void fillVector(final Object[] vector, final int index, final CharSequence sequence) {
		// Each element is parsed by the element parser, so its boxed result lands in the Object
		// array.
		vector[index] = this.type.parse(sequence);
	}

	@Override
	public String description() {
		return "vector field parser";
	}

	@Override
	public Object key() {
		return buildKey(this.type, this.vectorSize, Character.valueOf(this.delimiter));
	}

	/**
	 * Creates a new instance of the parser given its type, size and separator character.
	 *
	 * @param type the type parser.
	 * @param length the expected length
	 * @param separator the separator
	 *
	 * @return the vector parser
	 */
	public IVariableParser<Object[]> newInstance(IParser<?> type, Integer length, char separator) {
		return new ObjectVectorParser(type, length, separator);
	}

	/**
	 * Parses a parser key to create a parser
	 *
	 * @param key vector[type] or vector[type,length] or vector[type,length,delimiter]
	 *
	 * @return the new vector parser, null if cannot parse
	 */
	@Override
	public IVariableParser<Object[]> parseKey(String key) {
		// Checks
		if (key == null)
			return null;

		// Split
		String type = null;
		String vectorLength = null;
		String delimiter = null;

		// The whole key must match, ignoring case. The group is greedy, so it runs to the
		// last ']'.
		final Pattern keyPattern = Pattern.compile("vector\\[(.*)?\\]", Pattern.CASE_INSENSITIVE);
		final Matcher match = keyPattern.matcher(key);

		if (match.matches()) {
			String inside = match.group(1);
			String[] lengthAndDelimiter = null;

			// check for a type key that itself contains brackets
			if (inside.contains("]")) {
				// This handles a type key that has its own brackets. For example,
				// "vector[fastLocalDate[dd/MM/yyyy],2]" gives the type
				// "fastLocalDate[dd/MM/yyyy]". The remainder ",2" splits into ["", "2"], which is
				// why the length is at index 1.
				type = inside.substring(0, inside.lastIndexOf("]") + 1);

				lengthAndDelimiter = inside.substring(inside.lastIndexOf("]") + 1, inside.length()).split(",");
				switch (lengthAndDelimiter.length) {
				case 1:
					break;
				case 2:
					vectorLength = lengthAndDelimiter[1];
					break;
				case 3:
					vectorLength = lengthAndDelimiter[1];
					delimiter = lengthAndDelimiter[2];
					break;
				default:
					throw new IxdaRoRuntimeException("Too many arguments");
				}
			} else {
				// For example, "double,3,|" gives type "double", length "3" and delimiter "|".
				// More than three parts throws.
				String[] typeLengthAndDelimiter = inside.split(",");

				switch (typeLengthAndDelimiter.length) {
				case 1:
					type = typeLengthAndDelimiter[0];
					break;
				case 2:
					type = typeLengthAndDelimiter[0];
					vectorLength = typeLengthAndDelimiter[1];
					break;
				case 3:
					type = typeLengthAndDelimiter[0];
					vectorLength = typeLengthAndDelimiter[1];
					delimiter = typeLengthAndDelimiter[2];
					break;
				default:
					throw new IxdaRoRuntimeException("Too many arguments");
				}
			}
		}
		else {
			return null;
		}
		IParser<?> parserType;
		// A missing or empty type, as in "vector[]", falls back to the "string" parser.
		if (type == null || type.isEmpty()) {
			parserType = Registry.getPluginValue(IParser.class, "string");
		} else {
			parserType = Registry.getPluginValue(IParser.class, type);
		}

		// An empty length means variable length. Only the first character of the delimiter is
		// kept, and ';' is used when none is given.
		return newInstance(parserType,
				vectorLength == null || vectorLength.isEmpty() ? null : Integer.parseInt(vectorLength),
				delimiter == null ? ';' : delimiter.charAt(0));
	}

	@Override
	protected Object[] newVector(int vectorSize) {
		return new Object[vectorSize];
	}
}
