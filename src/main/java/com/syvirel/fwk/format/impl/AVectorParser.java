package com.syvirel.fwk.format.impl;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.selsaren.logging.MessagesComposer;
import com.syvirel.fwk.format.IParser;
import com.syvirel.fwk.format.IVariableParser;
import com.syvirel.fwk.types.impl.PluginValue;

/**
 * Base of the parsers reading vectors: the sequence is split on a delimiter and each element is
 * parsed into a cell of the vector. The key is the name followed by the optional length and
 * delimiter in brackets, for example "double[]", "double[3]" or "double[3,|]".
 *
 * @param <T> the type of the vectors
 */
public abstract class AVectorParser<T> extends PluginValue implements IVariableParser<T> {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** The length given for vectors of any length */
	public static final Integer VARIABLE_LENGTH = null;

	/** The element parser used when a vector key names none */
	public static final IParser<?> DEFAULT_PARSER = new StringParser();

	/** The name of the vector type */
	protected final String name;

	/** The expected length, or {@link #VARIABLE_LENGTH} */
	protected final Integer vectorSize;

	/** The character separating the elements */
	protected final char delimiter;

	/**
	 * Constructor.
	 *
	 * @param name the name of the vector type
	 * @param length the expected length, or {@link #VARIABLE_LENGTH}
	 * @param delimiter the character separating the elements
	 */
	public AVectorParser(String name, Integer length, char delimiter) {
		this.name = name;
		this.vectorSize = length;
		this.delimiter = delimiter;
	}

	/**
	 * @return the delimiter used when none is given
	 */
	public static char getDefaultDelimiter() {
		return ';';
	}

	/**
	 * @param vectorSize the number of elements
	 * @return a new vector of that size
	 */
	protected abstract T newVector(int vectorSize);

	/**
	 * Parses an element into the vector.
	 *
	 * @param vector the vector
	 * @param index the index of the element
	 * @param sequence the text of the element
	 */
	protected abstract void fillVector(T vector, int index, CharSequence sequence);

	@Override
	public T parse(CharSequence sequence) {
		if (sequence.length() == 0) {
			return null;
		}
		int size = 1;
		for (int i = 0; i < sequence.length(); ++i) {
			if (sequence.charAt(i) == delimiter) {
				++size;
			}
		}
		if (vectorSize != null && vectorSize != size) {
			throw new IxdaRoRuntimeException(null, MessagesComposer.EXC_PARSE_VECTOR_LENGTH, vectorSize, size);
		}
		final T vector = newVector(size);
		int start = 0;
		for (int index = 0; index < size; ++index) {
			int end = start;
			while (end < sequence.length() && sequence.charAt(end) != delimiter) {
				++end;
			}
			try {
				fillVector(vector, index, sequence.subSequence(start, end));
			} catch (RuntimeException e) {
				throw new IxdaRoRuntimeException(e, MessagesComposer.EXC_PARSE_VECTOR_AT_INDEX, sequence, index);
			}
			start = end + 1;
		}
		return vector;
	}

	@Override
	public Object key() {
		return buildKey(vectorSize, delimiter);
	}

	/**
	 * @param length the expected length, or null
	 * @param delimiter the delimiter, omitted when it is the default one
	 * @return the key for the name, length and delimiter
	 */
	protected String buildKey(Integer length, Character delimiter) {
		final String size = length == null ? "" : length.toString();
		if (delimiter == null || delimiter == getDefaultDelimiter()) {
			return name + "[" + size + "]";
		}
		return name + "[" + size + "," + delimiter + "]";
	}

	@Override
	public String description() {
		return name + " vector field parser";
	}

	/**
	 * Builds a parser for a key {@code name[length]}, {@code name[length,delimiter]} or
	 * {@code name[,delimiter]}, through the subclass constructor taking the length and delimiter.
	 */
	@Override
	public IVariableParser<T> parseKey(String key) {
		if (key == null || !key.regionMatches(true, 0, name + "[", 0, name.length() + 1) || !key.endsWith("]")) {
			return null;
		}
		final String[] parts = key.substring(name.length() + 1, key.length() - 1).split(",", -1);
		if (parts.length > 2 || !parts[0].matches("\\d*") || parts.length == 2 && parts[1].length() != 1) {
			return null;
		}
		final Integer length = parts[0].isEmpty() ? VARIABLE_LENGTH : Integer.valueOf(parts[0]);
		final char delimiterInKey = parts.length == 2 ? parts[1].charAt(0) : getDefaultDelimiter();
		for (Class<?> delimiterType : new Class<?>[] { char.class, Character.class }) {
			try {
				return getClass().getConstructor(Integer.class, delimiterType).newInstance(length, delimiterInKey);
			} catch (NoSuchMethodException e) {
				// Try the other delimiter type
			} catch (ReflectiveOperationException e) {
				throw new IxdaRoRuntimeException("Failing to instantiate " + getClass().getSimpleName() + " from parser key " + key, e);
			}
		}
		return null;
	}

}
