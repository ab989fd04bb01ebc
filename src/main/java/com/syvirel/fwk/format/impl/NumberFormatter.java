package com.syvirel.fwk.format.impl;

import com.selsaren.logging.MessagesComposer;
import com.syvirel.fwk.util.MessageUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This formatter uses a {@link NumberFormat}.
 *
 */
public class NumberFormatter extends APatternFormatter {

	protected static final long serialVersionUID = 12879561321654L;

	public static final String TYPE = "NUMBER";

	/** Logger */
	protected static final Logger logger = MessagesComposer.getLogger(NumberFormatter.class);

	/**
	 * One NumberFormat per thread, so concurrent format calls never share an instance. It is
	 * transient and rebuilt in readObject.
	 */
	protected transient ThreadLocalNumberFormat numberFormat;

	/** The name of the measure being formatted. */
	protected String measureName;

	/**
	 * Constructor
	 *
	 * @param locale the locale used for formatting
	 */
	public NumberFormatter(Locale locale) {
		this(locale, null);
	}

	/**
	 * Constructor
	 *
	 * @param locale the locale used for formatting
	 * @param pattern the number pattern, or null for the locale default
	 */
	public NumberFormatter(Locale locale, String pattern) {
		super(locale, pattern);
		this.numberFormat = new ThreadLocalNumberFormat(locale, pattern);
	}

	/**
	 * Constructor
	 *
	 * @param locale the locale used for formatting
	 * @param pattern the number pattern, or null for the locale default
	 * @param measureName The measure name for which this instance of {@link NumberFormatter} is created.
	 * 		This is used for debug purposes.
	 */
	public NumberFormatter(Locale locale, String pattern, String measureName) {
		super(locale, pattern);
		// measureName is only used in the error log message of format.
		this.measureName = measureName;
		this.numberFormat = new ThreadLocalNumberFormat(locale, pattern);
	}

	@Override
	public String format(Object value) {
		// null values
		if (value == null) {
			return formatNull();
		}
		// Strings
		if (value instanceof String) {
			// Strings are returned as they are, not reformatted as numbers.
			return value.toString();
		}

		// Do format
		try {
			// Any RuntimeException is logged at FINEST and the value falls back to String.valueOf,
			// so format never throws.
			return numberFormat.get().formatValue(value);
		} catch (RuntimeException e) {
			// Never fail from formatting.
			logger.log(Level.FINEST, MessageUtil.formMessage("Error formatting {0} with {1} on measure {2}", value, this, measureName), e);
			return String.valueOf(value);
		}
	}

	@Override
	public String toString() {
		return "Number Formatter";
	}

	@Override
	public String getType() {
		return TYPE;
	}

	/**
	 * ThreadLocal for NumberFormat
	 */
	static final protected class ThreadLocalNumberFormat extends ThreadLocal<NumberFormat> {

		protected final String pattern;
		protected final Locale locale;

		public ThreadLocalNumberFormat(Locale locale, String pattern) {
			this.locale = locale;
			this.pattern = pattern;
		}

		@Override
		public NumberFormat initialValue() {
			if (pattern == null) {
				// A null pattern means the locale's default number format.
				return new NumberFormat(locale);
			} else {
				return new NumberFormat(pattern, locale);
			}
		}
	}

	/**
	 * numberFormat is transient, so without this step format would hit a null after
	 * deserialization.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		numberFormat = new ThreadLocalNumberFormat(locale, pattern);
	}
}
