package com.selsaren.msg.csv.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout(30)
class ParserTest {

	@TempDir
	Path dir;

	@Test
	void quotesLineEndsSkippedAndBlankLinesSmallBuffersAndTooLongLines() throws Exception {
		Files.writeString(dir.resolve("rules.csv"),
				"h1,h2,h3\r\n\"a\"\"b\",\"x,y\",\"line1\nline2\"\r\n\r\nplain, 2 ,\r\nshort\r\n");
		// Every line spans chunk ends somewhere, with a quoted separator, escape and newline.
		final StringBuilder big = new StringBuilder();
		final List<String> expected = new ArrayList<>();
		for (int i = 0; i < 20_000; i++) {
			big.append(i).append(",\"n\"\"").append(i).append("\",\"multi\nline,").append(i).append("\"\n");
			expected.add("big.csv:" + i + " [" + i + ", n\"" + i + ", multi\nline," + i + "]");
		}
		Files.writeString(dir.resolve("big.csv"), big);
		Files.writeString(dir.resolve("long.csv"), "x".repeat(3000) + "\n1,2,3\n");

		final Properties props = new Properties();
		props.setProperty("bufferSize", "1");
		props.setProperty("parserThreads", "3");
		try (CSVSource<Path> src = new CSVSource<>()) {
			src.configure(props);
			src.addTopic(new LocalTopic("t", src.createParserConfiguration(List.of("a", "b", "c"), 1), dir, 20));
			final Collector c = new Collector("t");
			src.fetch(List.of(c));

			final List<String> records = c.records();
			assertEquals(List.of("rules.csv:1 [a\"b, x,y, line1\nline2]", "rules.csv:3 [plain, 2, ]", "rules.csv:4 [short, , ]"),
					records.subList(20_000 - 1, records.size()));
			// The header of big.csv (line 0) is skipped; every other line comes once and whole.
			assertEquals(expected.subList(1, expected.size()), records.subList(0, 20_000 - 1));
			assertEquals(records.size(), c.appended.get());
			// The line longer than the buffer fails through onError, and the file still completes.
			assertEquals(List.of("completed long.csv", "error long.csv", "started long.csv"),
					c.events.stream().filter(e -> e.endsWith("long.csv")).sorted().toList());
		}
	}

}
