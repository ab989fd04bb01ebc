package com.selsaren.util.impl;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Set of utility methods on {@link String}. */
public class QfsStrings {

	private QfsStrings() {
	  // Utility class
	}

	/**
	 * Joins the values, throwing an {@link IllegalArgumentException} if a value contains the separator.
	 *
	 * @see String#join(CharSequence, CharSequence...)
	 */
	public static String join(final Function<String, String> exceptionMessageBuilder, final String separator,
	  final String... values) {
	  for (final String value : values) {
		// Fails on the first offending value before anything is joined. An empty separator is
		// contained in every string, so any non-empty values array is rejected.
		if (value.contains(separator)) {
		  throw new IllegalArgumentException(exceptionMessageBuilder.apply(value));
		}
	  }
	  return String.join(separator, values);
	}

	/**
	 * This is a convenient way to make a fast join on sequence of strings.
	 */
	public static void join(final Collection<String> items, final String separator, final StringBuilder out) {
	  boolean first = true;
	  for (final String s : items) {
		if (!first) {
		  out.append(separator);
		}
		out.append(s);
		first = false;
	  }
	}

	/**
	 * Splits a string using <code>separator</code> as a delimiter. Separators preceded by <code>escape</code> are not
	 * used as delimiters.
	 */
	public static String[] split(final String value, final String separator, final char escape) {
	  // The negative lookbehind means a separator right after the escape char does not split. The
	  // escape char stays in the pieces, and String.split drops trailing empty strings.
	  final String regex = "(?<!" + Pattern.quote(String.valueOf(escape)) + ")" + Pattern.quote(separator);
	  return value.split(regex);
	}

	/**
	 * Escapes all the items before joining them.
	 *
	 * @see QfsStrings#joinAndEscape(Iterable, char, char)
	 */
	public static String joinAndEscape(final char separator, final char escape, final String... items) {
	  return joinAndEscape(Arrays.asList(items), separator, escape);
	}

	/**
	 * Escape all the occurrences of <code>separator</code> by <code>escape</code> and join all the string of
	 * <code>items</code> with <code>separator</code>.<br/>
	 *
	 * @see QfsStrings#splitAndUnescape(String, char, char)
	 */
	public static String joinAndEscape(final Iterable<String> items, final char separator, final char escape) {
	  // Equal characters would make escaped and plain separators indistinguishable.
	  if (escape == separator) {
		throw new IllegalArgumentException("The escape character cannot be equal to the separator :" + escape);
	  }
	  final StringBuilder sb = new StringBuilder();
	  final String sep = String.valueOf(separator);

	  boolean first = true;
	  for (final String s : items) {
		if (!first) {
		  sb.append(sep);
		} else {
		  first = false;
		}
		// Each separator becomes escape, separator, separator. With ',' and '#', "a,b" is written
		// as "a#,,b", which splitAndUnescape reads back as one piece "a,b".
		sb.append(escape(s, sep, escape + sep));
	  }

	  return sb.toString();
	}

	/**
	 * @see QfsStrings#joinAndEscape(Iterable, char, char)
	 */
	public static String[] splitAndUnescape(final String value, final char separator, final char escape) {
	  final List<String> splitValues = new ArrayList<>(3);
	  final int length = value.length();

	  final StringBuilder currentString = new StringBuilder();
	  for (int i = 0; i < length; ++i) {
		final char current = value.charAt(i);

		// Only the three-char sequence escape, separator, separator collapses to one separator.
		// Any other escape is kept as is, and a following single separator still splits.
		if (current == escape) {
		  // Ensures both lookahead characters exist. An escape in the last two positions is kept
		  // literally.
		  if (i + 2 < length) {
			final char next = value.charAt(i + 1);
			final char afterNext = value.charAt(i + 2);

			if (next == separator && afterNext == separator) {
			  currentString.append(separator);
			  i += 2;
			} else {
			  currentString.append(current);
			}
		  } else {
			currentString.append(current);
		  }
		} else if (current == separator) {
		  splitValues.add(currentString.toString());
		  currentString.setLength(0);
		} else {
		  currentString.append(current);
		}
	  }

	  // The last piece is always added, so an empty string yields one empty element and a trailing
	  // separator yields a trailing empty element, unlike String.split.
	  splitValues.add(currentString.toString());

	  return splitValues.toArray(new String[0]);
	}

	/** @return the given value with the given separator escaped. */
	public static String escape(String value, final String toEscape, final String escape) {
	  return value.replaceAll(
		Pattern.quote(String.valueOf(toEscape)),
		protectFromInterpolation(escape + toEscape));
	}

	/** @return the given value with the given separator escaped. */
	public static String escape(String value, final char toEscape, final char escape) {
	  return escape(value, String.valueOf(toEscape), String.valueOf(escape));
	}

	public static String unescape(String value, final char toUnescape, final char escape) {
	  return value.replaceAll(
		Pattern.quote(String.valueOf(escape) + toUnescape),
		protectFromInterpolation(String.valueOf(toUnescape)));
	}

	protected static String protectFromInterpolation(String value) {
	  // replaceAll treats backslashes and '$' in the replacement specially, so both are quoted to
	  // come out literally.
	  return Matcher.quoteReplacement(value);
	}

	/**
	 * Computes the case-insensitive Levenshtein distance between two strings.
	 */
	public static int distanceLevenshtein(String s1, String s2) {
	  // Both strings are lower-cased with the default locale to make the distance
	  // case-insensitive.
	  s1 = s1.toLowerCase();
	  s2 = s2.toLowerCase();

	  final int n1 = s1.length();
	  final int n2 = s2.length();
	  final int[] costs = new int[n2 + 1];
	  for (int j = 0; j <= n2; ++j) {
		costs[j] = j;
	  }

	  for (int i = 1; i <= n1; ++i) {
		costs[0] = i;
		// Single-row dynamic programming: costs holds the previous row, and nw keeps its diagonal
		// cell (column j-1) before it is overwritten. "kitten" and "sitting" give 3.
		int nw = i - 1;
		for (int j = 1; j <= n2; ++j) {
		  final int cj = Math.min(1 + Math.min(costs[j], costs[j - 1]), s1.charAt(i - 1) == s2.charAt(j - 1) ? nw
			: nw + 1);
		  nw = costs[j];
		  costs[j] = cj;
		}
	  }

	  return costs[n2];
	}

	/**
	 * This method allow customisation I/O messages with pre-defined formats. It will replace formatters <code>%{key}
	 * </code> by the corresponding value of given map. It also replaces <code>%n</code> by the system's own line
	 * separator, <code>\n</code> on Unix for example.
	 *
	 * @param format     Format of parameters such as :<br/>
	 *                   <code>"Please stand by while data is being processed :\n%{progress}%"</code>
	 * @param parameters must match formatted variables (optional and mandatory)
	 *
	 * @return the formatted string
	 */
	public static String format(final String format, final Map<String, String> parameters) {
	  String out = format;

	  for (final Map.Entry<String, String> arg : parameters.entrySet()) {
		// Keys are quoted so regex characters in them match literally. Values go through
		// quoteReplacement so '$' and '\' are copied as-is. A value containing another %{key} may
		// be replaced again, depending on map iteration order.
		out = Pattern //
		  .compile(Pattern.quote("%{" + arg.getKey() + "}")) //
		  .matcher(out) //
		  .replaceAll(Matcher.quoteReplacement(arg.getValue()));
	  }

	  // %n is replaced after the parameters, so a %n inside a parameter value also becomes a line
	  // separator.
	  out = Pattern.compile(Pattern.quote("%n")).matcher(out).replaceAll(System.lineSeparator());

	  return out;
	}

	/**
	 * Extracts a substring from a string based on a provided pattern.
	 * <p>
	 * It will return the first occurrence if it is found any or {@code null} otherwise.
	 * </p>
	 *
	 * @param str     The string from which the substring is extracted.
	 * @param pattern The pattern, must contain at least one capturing group.
	 *                Otherwise, {@code IndexOutOfBoundsException} will be thrown on a match.
	 *
	 * @return The substring if the pattern is matched, or {@code null} otherwise.
	 */
	public static String getSubstringFromPattern(final String str, final String pattern) {
	  final Pattern compiledPattern = Pattern.compile(pattern);
	  final Matcher matcher = compiledPattern.matcher(str);
	  if (matcher.find()) {
		return matcher.group(1); // Returns the captured group
	  }
	  return null;
	}

	/**
	 * Generate (almost certainly) unique random alphanumeric string with a given size.
	 * <ul>
	 * <li>Algorithm is fast because no loop is used to perform random function call. </li>
	 * <li>Randomness comes from {@link SecureRandom}.</li>
	 * </ul>
	 *
	 * @param size number of character which compose the string
	 *
	 * @return an alphanumeric string (lowercase only) of an arbitrary size
	 */
	public static String generateRandomString(final int size) {
	  final int radix = Character.MAX_RADIX; // 36: digits and lowercase letters
	  // log2(36) ≈ 5.17 bits per base-36 digit, plus 64 spare bits, so the number almost always
	  // has more than size digits before truncation. Size 8 gives ceil(8 * 5.17 + 64) = 106 random
	  // bits.
	  return new BigInteger((int) Math.ceil((size * (Math.log(radix) / Math.log(2))) + 64), new SecureRandom()).abs().toString(radix).substring(0, size);
	}
}
