package io.vallarel.loading.csv.impl;

import java.util.regex.Pattern;

/**
 * Selects the files of a CSV topic with a {@link java.nio.file.FileSystem#getPathMatcher path
 * matcher} pattern ("glob:..." or "regex:...").
 */
public class CsvTopicFileVisitor {

	/** Prefix of the glob patterns; a pattern without a syntax prefix is a glob. */
	public static final String GLOB_SYNTAX = "glob:";

	/** Prefix of the regex patterns. */
	public static final String REGEX_SYNTAX = "regex:";

	/** Characters with a meaning in a regex, escaped when met in a glob. */
	private static final String REGEX_META = "\\.^$|()+[]{}*?";

	private CsvTopicFileVisitor() {}

	/**
	 * Converts a path matcher pattern, relative to a directory key, into a regex matching the full
	 * names of the selected files.
	 * <p>
	 * In a glob, {@code *} matches within one level, {@code **} across levels, {@code ?} one
	 * character but '/', {@code {a,b}} either of its parts and {@code [...]} a character class
	 * ({@code [!...]} negated).
	 *
	 * @param pattern the pattern
	 * @param key the key of the directory the pattern is relative to
	 * @return the regex
	 */
	public static String convertGlobToRegex(final String pattern, final String key) {
		final String directory = key.isEmpty() || key.endsWith("/") ? key : key + "/";
		final StringBuilder regex = new StringBuilder(Pattern.quote(directory));
		if (pattern.startsWith(REGEX_SYNTAX)) {
			return regex.append(pattern.substring(REGEX_SYNTAX.length())).toString();
		}
		final String glob = pattern.startsWith(GLOB_SYNTAX) ? pattern.substring(GLOB_SYNTAX.length()) : pattern;
		boolean inGroup = false;
		boolean inClass = false;
		for (int i = 0; i < glob.length(); i++) {
			final char c = glob.charAt(i);
			if (inClass) {
				// Inside a class only its end means something to the glob.
				inClass = c != ']';
				regex.append(c);
				continue;
			}
			switch (c) {
			case '*':
				if (i + 1 < glob.length() && glob.charAt(i + 1) == '*') {
					regex.append(".*");
					i++;
				} else {
					regex.append("[^/]*");
				}
				break;
			case '?':
				regex.append("[^/]");
				break;
			case '[':
				inClass = true;
				regex.append('[');
				if (i + 1 < glob.length() && glob.charAt(i + 1) == '!') {
					regex.append('^');
					i++;
				}
				break;
			case '{':
				inGroup = true;
				regex.append("(?:");
				break;
			case '}':
				inGroup = false;
				regex.append(')');
				break;
			case ',':
				regex.append(inGroup ? '|' : ',');
				break;
			case '\\':
				// An escaped character stands for itself.
				appendLiteral(regex, glob.charAt(++i));
				break;
			default:
				appendLiteral(regex, c);
			}
		}
		return regex.toString();
	}

	private static void appendLiteral(final StringBuilder regex, final char c) {
		if (REGEX_META.indexOf(c) >= 0) {
			regex.append('\\');
		}
		regex.append(c);
	}

}
