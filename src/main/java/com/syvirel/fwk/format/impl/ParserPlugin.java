/*
 * Collects the default parsers into one VariablePlugin by adding one instance of each from the
 * constructor. Each entry carries its own key, so one parsing class can appear under several keys,
 * as integer parsing does with "int" and "integer".
 */
package com.syvirel.fwk.format.impl;

import com.syvirel.fwk.format.IParser;
import com.syvirel.fwk.types.impl.VariablePlugin;

public class ParserPlugin extends VariablePlugin<IParser<?>> {

	private static final long serialVersionUID = -4777169580395359107L;

	public ParserPlugin() {

		// Add default parsers
		add(new FastLocalDateParser());
		add(new LocalTimeParser());
		add(new LocalDateParser());
		add(new LocalDateTimeParser());
		add(new ZonedDateTimeParser());
		add(new DateParser());
		add(new DoubleParser());
		add(new FloatParser());
		add(new LongParser());
		add(new IntParser());
		// A second IntParser whose only change is the key "integer", so both keys give the same
		// parsing.
		add(new IntParser() {
			private static final long serialVersionUID = 8191568106403055581L;

			@Override
			public Object key() {
				return "integer";
			}
		});
		add(new StringParser());
		add(new ShortParser());
		add(new BooleanParser());
		add(new DoubleVectorParser());
		add(new FloatVectorParser());
		add(new IntegerVectorParser());
		add(new ObjectVectorParser());
		add(new IntVectorParser());
		add(new LegacyIntegerVectorParser());
		add(new BooleanVectorParser());
		add(new LongVectorParser());
		add(new StringVectorParser());
	}
	
	/**
	 * Legacy {@link IntegerVectorParser} entry point.
	 *
	 */
	public static class LegacyIntegerVectorParser extends AVectorParser<int[]> {

		/**
		 * serialVersionUID */
		private static final long serialVersionUID = -8212741453981110494L;

		/**
		 * Constructor.
		 */
		public LegacyIntegerVectorParser() {
			// Uses the element key "integer" instead of "int", with variable length and the
			// default delimiter. Otherwise it parses each element in base 10 like
			// IntegerVectorParser.
			super("integer", VARIABLE_LENGTH, getDefaultDelimiter());
		}

		@Override
		protected void fillVector(int[] vector, int vectorIndex, CharSequence sequence) {
			vector[vectorIndex] = Integer.parseInt(sequence, 0, sequence.length(), 10);
		}
		
		@Override
		protected int[] newVector(int vectorSize) {
			return new int[vectorSize];
		}
	}


}
