/*
 * Checks that a known charset name is used as given and that an unknown name falls back to the
 * platform default charset.
 */
package com.selsaren.msg.csv.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class FileParserConfigurationTest {

	@Test
	void unknownCharsetNameFallsBackToTheDefault() {
		final FileParserConfiguration cfg = new FileParserConfiguration();
		cfg.setCharsetName("UTF-16");
		assertEquals(StandardCharsets.UTF_16, cfg.getCharset());
		cfg.setCharsetName("no-such-charset");
		assertEquals(Charset.defaultCharset(), cfg.getCharset());
	}

}
