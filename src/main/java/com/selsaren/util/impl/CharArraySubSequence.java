package com.selsaren.util.impl;

/**
 * A {@link CharSequence} over a part of a char array. The array is shared, not copied: the
 * sequence is valid until the array is reused.
 */
public class CharArraySubSequence implements CharSequence {

	/** Index of the first char of the sequence in the array. */
	protected final int offset;

	/** Length of the sequence. */
	protected final int length;

	/** The underlying array. */
	protected final char[] chars;

	/**
	 * @param offset index of the first char of the sequence in the array
	 * @param length length of the sequence
	 * @param chars the underlying array
	 */
	public CharArraySubSequence(int offset, int length, char[] chars) {
		this.offset = offset;
		this.length = length;
		this.chars = chars;
	}

	@Override
	public int length() {
		return length;
	}

	@Override
	public char charAt(int index) {
		if (index < 0 || index >= length) {
			throw new IndexOutOfBoundsException(index);
		}
		return chars[offset + index];
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		if (start < 0 || end > length || start > end) {
			throw new IndexOutOfBoundsException("[" + start + ", " + end + ") of " + length);
		}
		return new CharArraySubSequence(offset + start, end - start, chars);
	}

	@Override
	public String toString() {
		return new String(chars, offset, length);
	}

}
