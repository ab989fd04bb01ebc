/*
 * Checks the parsers looked up by key in the plugin of IParser: scalar types, typed arrays and
 * "vector[...]" keys with a length and separator, date and time keys with a pattern in brackets,
 * and serialization of the date parsers. Keys are matched as text, so aliases such as "int" and
 * "integer" give the same kind of result, and an unknown key gives null.
 */
package com.syvirel.fwk.format.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.syvirel.fwk.Registry;
import com.syvirel.fwk.format.IBooleanParser;
import com.syvirel.fwk.format.IDoubleParser;
import com.syvirel.fwk.format.IIntegerParser;
import com.syvirel.fwk.format.ILongParser;
import com.syvirel.fwk.format.IParser;

public class ParserPluginTest {

	/**
	 * Returns the raw plugin value for the key, or null when no parser is registered under it.
	 */
	private static IParser<?> parser(String key) {
		return Registry.getPluginValue(IParser.class, key);
	}

	private static Object parse(String key, String text) {
		return parser(key).parse(text);
	}

	@Test
	public void testParsersByKey() {
		assertEquals(42, parse("int", "42"));
		assertEquals(42, parse("integer", "42"));
		assertEquals(1.5E300, parse("double", "1.5E300"));
		// An empty cell parses to null for double, not to zero.
		assertNull(parse("double", ""));
		assertEquals(true, parse("boolean", "TRUE"));
		assertEquals(7L, parse("long", "7"));
		assertEquals((short) 3, parse("short", "3"));
		assertEquals(2.5f, parse("float", "2.5"));
		assertEquals("a b", parse("string", "a b"));
		assertNull(parse("string", ""));
		// An unknown key yields null rather than an exception.
		assertNull(parser("nosuch"));
	}

	@Test
	public void testPrimitiveParsing() {
		assertEquals(7, ((IIntegerParser) parser("int")).parseInt("7"));
		assertEquals(-1.25, ((IDoubleParser) parser("double")).parseDouble("-1.25"));
		assertEquals(9L, ((ILongParser) parser("long")).parseLong("9"));
		assertFalse(((IBooleanParser) parser("boolean")).parseBoolean("false"));
		// The primitive path lets NumberFormatException through unchanged, unlike the vector
		// parsers below.
		assertThrows(NumberFormatException.class, () -> ((IIntegerParser) parser("int")).parseInt("x"));
	}

	@Test
	public void testVectors() {
		// With no length or separator given, cells are split on ";" and parsed into a primitive
		// array.
		assertArrayEquals(new double[] { 1.5, 2 }, (double[]) parse("double[]", "1.5;2"));
		final IxdaRoRuntimeException badCell = assertThrows(IxdaRoRuntimeException.class, () -> parse("int[]", "1;x"));
		// The failing cell is "x" at index 1, and the message ends by naming that index.
		assertTrue(badCell.getMessage().endsWith("failed for vector index 1."), badCell.getMessage());
		// "vector[double,3,|]" means element type, required length and separator, and the result
		// is an Object array of boxed values.
		assertArrayEquals(new Object[] { 1.0, 2.0, 3.0 }, (Object[]) parse("vector[double,3,|]", "1|2|3"));
		// Only two cells for a declared length of three is rejected.
		assertThrows(IxdaRoRuntimeException.class, () -> parse("vector[double,3,|]", "1|2"));
		// The element type may itself carry a pattern in brackets.
		assertArrayEquals(new Object[] { LocalDate.of(2020, 2, 1), LocalDate.of(2021, 4, 3) },
				(Object[]) parse("vector[fastLocalDate[dd/MM/yyyy],2]", "01/02/2020;03/04/2021"));
		// Both keep the empty middle cell, but "string[]" keeps it as an empty string while
		// "vector[string]" turns it into null.
		assertArrayEquals(new String[] { "a", "", "b" }, (String[]) parse("string[]", "a;;b"));
		assertArrayEquals(new Object[] { "a", null, "b" }, (Object[]) parse("vector[string]", "a;;b"));
		// A primitive array key can also take a length and separator, here 2 and "|".
		assertArrayEquals(new int[] { 4, 5 }, (int[]) parse("int[2,|]", "4|5"));
		// "vector[]" falls back to string elements, so its key reads "vector[string]".
		assertEquals("vector[string]", parser("vector[]").key());
	}

	@Test
	public void testTemporalKeys() throws Exception {
		assertEquals(LocalDate.of(2024, 3, 1), parse("LocalDate[dd/MM/yyyy]", "01/03/2024"));
		assertEquals(LocalTime.of(10, 30), parse("LocalTime[HH:mm]", "10:30"));
		assertEquals(LocalDateTime.of(2024, 3, 1, 10, 30), parse("LocalDateTime[dd/MM/yyyy HH:mm]", "01/03/2024 10:30"));
		assertEquals(ZonedDateTime.of(2024, 3, 1, 10, 30, 0, 0, ZoneOffset.ofHours(2)),
				parse("ZonedDateTime[dd/MM/yyyy HH:mmXXX]", "01/03/2024 10:30+02:00"));
		// GregorianCalendar months start at 0, so month 2 is March, matching "01.03.2024".
		assertEquals(new GregorianCalendar(2024, 2, 1).getTime(), parse("DATE[dd.MM.yyyy]", "01.03.2024"));
		// The pattern "MM/dd/yyyy" reads month first, so "03/01/2024" is the first of March.
		assertEquals(LocalDate.of(2024, 3, 1), parse("fastLocalDate[MM/dd/yyyy]", "03/01/2024"));
		// "X[]" gives the parser of the default pattern
		assertEquals("LocalDate[yyyy-MM-dd]", parser("LocalDate[]").key());
		assertEquals(ZonedDateTime.of(2024, 3, 1, 10, 30, 0, 0, ZoneOffset.ofHours(2)),
				parse("ZonedDateTime[]", "2024-03-01T10:30+02:00"));
		// The default pattern differs by type: "yyyy-MM-dd" for LocalDate and "yyyyMMdd" for DATE.
		assertEquals("DATE[yyyyMMdd]", parser("DATE[]").key());

		// Date parsers are serializable and parse the same after a round trip.
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			// The two objects are read back in the order they were written.
			out.writeObject(parser("DATE[dd.MM.yyyy]"));
			out.writeObject(parser("LocalDate[dd/MM/yyyy]"));
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			assertEquals(new GregorianCalendar(2024, 2, 1).getTime(), ((IParser<?>) in.readObject()).parse("01.03.2024"));
			assertEquals(LocalDate.of(2024, 3, 1), ((IParser<?>) in.readObject()).parse("01/03/2024"));
		}
	}

}
