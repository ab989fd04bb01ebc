/*
 * Checks the line reader over a character buffer and field bounds. It reads fields as trimmed
 * text, compares them, and parses them to numbers. It also checks that a quote removal set for a
 * new line is applied instead of a field value already read for an earlier line.
 */
package com.selsaren.msg.csv.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvirel.fwk.format.impl.IntParser;

import gnu.trove.list.array.TIntArrayList;

import org.junit.jupiter.api.Test;

class LineReaderTest {

	@Test
	void readsAndParsesTrimmedFields() {
		// The reader is sized for four fields.
		final LineReader r = new LineReader(4);
		r.reset(null, " 1 ,ab,,2.5\n".toCharArray());
		// Bounds come in start, end pairs: 0 to 3 is " 1 ", 4 to 6 is "ab", 7 to 7 is empty, and 8
		// to 11 is "2.5".
		r.setLineData(7L, new int[] { 0, 3, 4, 6, 7, 7, 8, 11 });
		assertEquals(7L, r.getLineIndex());
		// The spaces around 1 are trimmed.
		assertEquals("1", r.read(0));
		assertEquals("ab", r.readSequence(1).toString());
		assertTrue(r.equals(1, "ab"));
		assertEquals("", r.read(2));
		assertArrayEquals(new String[] { "1", "ab", "", "2.5" }, r.readAll());
		assertEquals(1, r.parseInteger(0));
		assertEquals((short) 1, r.parseShort(0));
		assertEquals(1L, r.parseLong(0));
		assertEquals(2.5d, r.parseDouble(3));
		assertEquals(2.5f, r.parseFloat(3));
		// The empty field parses to null rather than to zero.
		assertNull(r.parseLong(2));
		assertNull(r.parseDouble(2));
		assertEquals(1, r.parse(0, new IntParser()));
		assertNull(r.parse(2, new IntParser()));
	}

	@Test
	void quoteRemovalsAreNotServedFromTheCacheOfRawFields() {
		final LineReader r = new LineReader(1);
		// The raw text holds two quote characters between a and b.
		r.reset(null, "a\"\"b".toCharArray());
		r.setLineData(0L, new int[] { 0, 4 });
		assertEquals("a\"\"b", r.read(0));
		// The line index changes and a removal is set for field 0, so the read must drop one quote
		// and give a"b.
		r.setLineData(1L, new int[] { 0, 4 });
		r.setRemovalChars(0, new TIntArrayList(new int[] { 1, 1 }));
		assertEquals("a\"b", r.read(0));
	}

}
