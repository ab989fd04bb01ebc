/*
 * Checks the formatters built by type name through the extended plugin of IFormatter, and that a
 * NumberFormatter survives Java serialization with its measure name and number format intact.
 */
package com.syvirel.fwk.format.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.LocalDate;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.syvirel.fwk.Registry;
import com.syvirel.fwk.format.IFormatter;

public class FormatterExtendedPluginTest {

	/**
	 * Looks up the factory for the type key and passes the arguments on to it, so the locale and
	 * optional pattern go in that order.
	 */
	private static IFormatter formatter(String type, Object... args) {
		return Registry.getExtendedPlugin(IFormatter.class).valueOf(type).create(args);
	}

	@Test
	public void testFormattersByType() {
		assertEquals("1,234.5", formatter("NUMBER", Locale.US).format(1234.5));
		// The German locale swaps the separators, so the pattern "#,##0.00" gives "1.234,50".
		assertEquals("1.234,50", formatter("NUMBER", Locale.GERMANY, "#,##0.00").format(1234.5));
		// A value that is not a number is written out as its plain text.
		assertEquals("abc", formatter("NUMBER", Locale.US).format("abc"));
		assertEquals("7", formatter("INT", Locale.US).format(7));
		// A null value is formatted as an empty string.
		assertEquals("", formatter("INT", Locale.US).format(null));
		assertEquals("2.50", formatter("DOUBLE", Locale.US, "0.00").format(2.5));
		assertEquals("01/03/2024", formatter("DATE", Locale.US, "dd/MM/yyyy").format(LocalDate.of(2024, 3, 1)));
		// TO_STRING takes no arguments and uses the value's own toString.
		assertEquals("[1]", formatter("TO_STRING").format(List.of(1)));
		final AliasFormatter alias = new AliasFormatter(Map.of("a", "Alpha"));
		assertEquals("Alpha", alias.format("a"));
		// A key missing from the alias map is returned unchanged.
		assertEquals("b", alias.format("b"));
	}

	@Test
	public void testNumberFormatterSerializationKeepsTheMeasureAndTheStream() throws Exception {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			// The pattern is null here, yet the copy still formats with grouping.
			out.writeObject(new NumberFormatter(Locale.US, null, "m1"));
			out.writeObject("after");
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			final NumberFormatter copy = (NumberFormatter) in.readObject();
			assertEquals("m1", copy.measureName);
			assertEquals("1,234.5", copy.format(1234.5));
			// Reading "after" next shows the formatter's serialized form took exactly its own
			// bytes from the stream.
			assertEquals("after", in.readObject());
		}
	}

}
