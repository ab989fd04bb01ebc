package com.selsaren.msg.csv.impl;

import com.selsaren.msg.csv.IParserResource;

import gnu.trove.list.array.TIntArrayList;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.util.Arrays;

/**
 * Buffers of a {@link ParserThread}, reused by each parser task the thread runs.
 * <p>
 * A task fills the byte buffer, decodes it into the character buffer, and then splits the
 * characters into lines with {@link #stripCharBuffer(boolean)}.
 */
public class ParserResource implements IParserResource {

	/** the bytes read from the channel */
	protected final ByteBuffer byteBuffer;

	/** the decoded characters; grows when leftover characters do not fit */
	protected CharBuffer charBuffer;

	/** the start of each line found by the last strip */
	protected final TIntArrayList lineStarts = new TIntArrayList();

	/** the end of each line found by the last strip, line end excluded */
	protected final TIntArrayList lineEnds = new TIntArrayList();

	protected char separator;

	protected boolean processQuotes;

	/**
	 * Constructor
	 * @param bufferSize the size of the byte buffer. One character per byte is enough for the
	 *        usual charsets.
	 */
	public ParserResource(int bufferSize) {
		this.byteBuffer = ByteBuffer.allocate(bufferSize);
		this.charBuffer = CharBuffer.allocate(bufferSize);
	}

	public void setSeparator(char separator) {
		this.separator = separator;
	}

	@Override
	public char getSeparator() {
		return separator;
	}

	@Override
	public boolean getProcessQuotes() {
		return processQuotes;
	}

	/**
	 * Prepares the buffers for a new task.
	 * @param initialBytes bytes left over by the previous task, put first in the byte buffer, or
	 *        <code>null</code>
	 * @param processQuotes whether a line end inside quotes belongs to the line
	 */
	public void initialize(byte[] initialBytes, boolean processQuotes) {
		this.processQuotes = processQuotes;
		byteBuffer.clear();
		if (initialBytes != null) {
			byteBuffer.put(initialBytes);
		}
	}

	/** @return the byte buffer, ready to be written */
	public ByteBuffer getByteBuffer() {
		return byteBuffer;
	}

	/** @return the character buffer, cleared and ready to be written */
	public CharBuffer clearCharBuffer() {
		return charBuffer.clear();
	}

	@Override
	public CharBuffer getCharBuffer() {
		return charBuffer;
	}

	/**
	 * Puts characters before those written in the character buffer, growing it if needed.
	 * @param chars the characters, or <code>null</code>
	 */
	public void prependCharacters(char[] chars) {
		if (chars == null || chars.length == 0) {
			return;
		}
		final int written = charBuffer.position();
		final int size = written + chars.length;
		final char[] target = size > charBuffer.capacity() ? new char[Math.max(size, 2 * charBuffer.capacity())] : charBuffer.array();
		System.arraycopy(charBuffer.array(), 0, target, chars.length, written);
		System.arraycopy(chars, 0, target, 0, chars.length);
		if (target != charBuffer.array()) {
			charBuffer = CharBuffer.wrap(target);
		}
		charBuffer.clear().position(size);
	}

	/**
	 * Splits the written characters into lines. A <code>\n</code> inside quotes does not end a
	 * line when quotes are processed, and a <code>\r</code> before a <code>\n</code> is left out of
	 * the line.
	 * @param endOfChannel whether no chunk follows, so that characters after the last line end
	 *        make a line
	 * @return the characters after the last complete line, cut off from the buffer, or
	 *         <code>null</code> if there are none or at the end of the channel
	 */
	public char[] stripCharBuffer(boolean endOfChannel) {
		lineStarts.resetQuick();
		lineEnds.resetQuick();
		final char[] chars = charBuffer.array();
		final int end = charBuffer.position();
		int start = 0;
		boolean inQuotes = false;
		for (int i = 0; i < end; i++) {
			final char c = chars[i];
			if (c == '"' && processQuotes) {
				inQuotes = !inQuotes;
			} else if (c == '\n' && !inQuotes) {
				addLine(chars, start, i);
				start = i + 1;
			}
		}
		if (start == end) {
			return null;
		} else if (endOfChannel) {
			addLine(chars, start, end);
			return null;
		}
		charBuffer.position(start);
		return Arrays.copyOfRange(chars, start, end);
	}

	/** Records a line, leaving out a trailing <code>\r</code>. */
	protected void addLine(char[] chars, int start, int end) {
		lineStarts.add(start);
		lineEnds.add(end > start && chars[end - 1] == '\r' ? end - 1 : end);
	}

	/** Makes the character buffer ready to be read. */
	public void flipCharBuffer() {
		charBuffer.flip();
	}

	@Override
	public int getLineCount() {
		return lineStarts.size();
	}

	@Override
	public int getLineStart(int line) {
		return lineStarts.get(line);
	}

	@Override
	public int getLineEnd(int line) {
		return lineEnds.get(line);
	}

}
