package com.syvirel.fwk.util;

import com.syvirel.fwk.format.impl.DateTimeUtils;

import java.text.MessageFormat;
import java.time.Duration;
import java.util.Locale;

/**
 * Helpers building the texts of messages.
 */
public class MessageUtil {

	/** Units of data sizes, each 1024 times the previous one */
	private static final String[] DATA_UNITS = { "B", "KB", "MB", "GB", "TB", "PB", "EB" };

	private MessageUtil() {
	}

	/**
	 * @param pattern a {@link MessageFormat} pattern
	 * @param params the parameters of the pattern
	 * @return the formatted message
	 */
	public static String formMessage(String pattern, Object... params) {
		return MessageFormat.format(pattern, params);
	}

	/**
	 * @param nanoseconds a duration in nanoseconds
	 * @return the duration in its largest unit under it, for example "1.5s" or "250ms"
	 */
	public static String printTime(long nanoseconds) {
		return DateTimeUtils.formatDuration(Duration.ofNanos(nanoseconds));
	}

	/**
	 * @param bytes a data size in bytes
	 * @return the size in its largest 1024-based unit under it, for example "512 B" or "1.50 KB"
	 */
	public static String printDataSize(long bytes) {
		int unit = 0;
		double size = bytes;
		while (Math.abs(size) >= 1024 && unit < DATA_UNITS.length - 1) {
			size /= 1024;
			++unit;
		}
		return unit == 0 ? bytes + " B" : String.format(Locale.ROOT, "%.2f %s", size, DATA_UNITS[unit]);
	}

}
