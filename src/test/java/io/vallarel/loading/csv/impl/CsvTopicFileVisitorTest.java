/*
 * Checks that convertGlobToRegex turns a glob or regex pattern, relative to a key prefix, into a
 * regex matched against full blob names.
 */
package io.vallarel.loading.csv.impl;

import static io.vallarel.loading.csv.impl.CsvTopicFileVisitor.convertGlobToRegex;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class CsvTopicFileVisitorTest {

	/**
	 * Holds near misses: axcsv for unescaped dots, a+b.csv for regex metacharacters, sub/ for
	 * depth and database.csv for a key prefix without a slash.
	 */
	private static final List<String> NAMES =
			List.of("data/a.csv", "data/b.csv", "data/ab.csv", "data/axcsv", "data/a+b.csv", "data/sub/c.csv", "database.csv");

	private static List<String> matching(final String pattern, final String key) {
		final Pattern regex = Pattern.compile(convertGlobToRegex(pattern, key));
		return NAMES.stream().filter(name -> regex.matcher(name).matches()).toList();
	}

	@Test
	void globsAndRegexesSelectNamesUnderTheKey() {
		// The key "data" without a slash still excludes database.csv, and * excludes sub/c.csv.
		assertEquals(List.of("data/a.csv", "data/b.csv", "data/ab.csv", "data/a+b.csv"), matching("glob:*.csv", "data"));
		assertEquals(List.of("data/a.csv", "data/b.csv"), matching("?.csv", "data/"));
		assertEquals(List.of("data/b.csv"), matching("glob:[!a].csv", "data/"));
		assertEquals(List.of("data/a+b.csv", "data/sub/c.csv"), matching("glob:{a+b,**/c}.csv", "data/"));
		// Regex patterns are not escaped, so the dot also matches the x in axcsv.
		assertEquals(List.of("data/a.csv", "data/axcsv"), matching("regex:a.csv", "data/"));
		assertEquals(List.of("database.csv"), matching("glob:database.*", ""));
	}

}
