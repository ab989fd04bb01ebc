package com.selsaren.msg.csv.impl;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.selsaren.msg.csv.ICSVParserConfiguration;
import com.selsaren.msg.csv.IFileInfo;
import com.selsaren.msg.csv.ILineReader;
import com.selsaren.util.impl.CharArraySubSequence;
import com.syvirel.fwk.format.IParser;

import gnu.trove.list.array.TIntArrayList;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javolution.text.TypeFormat;

/**
 * Line reader. It supports resetting and reusing its internal cache.
 * <p>
 * It caches line fields values into an internal array of String which is lazily filled in. It assumes that the same
 * read operation is repetitively performed on a same {@link ParserContext}, without sharing this reader across
 * different threads.
 */
public class LineReader implements ILineReader {

	/**
	 * Distinct instances so cached sentinels can be told apart by identity, even though both are
	 * empty.
	 */
	protected static final String EMPTY_FIELD = new String();
	protected static final String NULL_FIELD = new String();

	/** Optional CSV configuration available to using readers */
	protected final ICSVParserConfiguration cfg;

	/**
	 * Set by reset; identifies the file the current buffer comes from.
	 */
	protected IFileInfo<?> fileInfo;

	/** Reading buffer for CSV files. The data have to be reused for each line. */
	protected char[] underlying;

	/**
	 * Start and end offsets into underlying, two per column: column i spans [fieldIndices[2*i],
	 * fieldIndices[2*i+1]). Column 1 uses entries 2 and 3.
	 */
	protected int[] fieldIndices;

	/**
	 * Stays -1 until the first setLineData call.
	 */
	protected long lineIndex = -1;

	/** Fields already parsed for current line */
	protected final String[] readFields;

	protected final StringView[] views;

	/**
	 * Constructor
	 * 
	 * @param columnCount
	 */
	public LineReader(int columnCount) {
		this(null, columnCount);
	}

	/**
	 * Constructor
	 * 
	 * @param cfg
	 */
	public LineReader(ICSVParserConfiguration cfg) {
		this(cfg, cfg.getColumnCount());
	}

	protected LineReader(final ICSVParserConfiguration cfg, int columnCount) {

		this.cfg = cfg;
		this.readFields = new String[columnCount];
		this.views = new StringView[columnCount];
		for (int c = 0; c < columnCount; c++) {
			// Views are allocated once and reused for every line; they are only marked dirty
			// between lines.
			views[c] = new StringView(0, 0);
		}
	}

	/**
	 * Reuses this reader with a new underlying data.
	 * 
	 * @param fileInfo
	 * 
	 * @param underlying
	 */
	public void reset(IFileInfo<?> fileInfo, char[] underlying) {
		this.fileInfo = fileInfo;
		this.underlying = underlying;
		this.fieldIndices = null;
		// Drops the cached strings, which belong to the previous buffer.
		Arrays.fill(readFields, null);
	}

	/**
	 * Call it each time the current line changes. It will notify the reader that the cached values have to be refreshed
	 * for the new current reading line.
	 * 
	 * @param lineIndex
	 *            the index of the current line.
	 * @param fieldIndexes
	 *            the field indexes for the current line.
	 * 
	 */
	public void setLineData(long lineIndex, int[] fieldIndexes) {
		this.lineIndex = lineIndex;
		this.fieldIndices = fieldIndexes;
		// Cached strings and view offsets belong to the previous line and must be recomputed.
		Arrays.fill(readFields, null);

		for (int i = 0; i < views.length; i++) {
			views[i].dirty = true;
		}

	}

	public void setRemovalChars(int index, TIntArrayList removalCharsIdx) {
		views[index].removalIdxs = removalCharsIdx;
	}

	public ICSVParserConfiguration getParserConfiguration() {
		return cfg;
	}

	@Override
	public IFileInfo<?> getCurrentFile() {
		return fileInfo;
	}

	/**
	 * @return
	 * @see com.selsaren.msg.csv.ILineReader#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
		return readFields.length;
	}

	/**
	 * @return
	 * @see com.selsaren.msg.csv.ILineReader#getLength(int)
	 */
	@Override
	public int getLength(int index) {
		return getStringView(index).length();
	}

	/** Reports the index of the line read in this file. */
	@Override
	public long getLineIndex() {
		return lineIndex;
	}

	/**
	 * Returns a view of the field at <code>index</code>. The result is read only.
	 * 
	 * @param index
	 * @return a view of the String for field i
	 */
	protected StringView getStringView(int index) {
		final StringView view = views[index];
		if (view.dirty) { // Lazily update offsets and length in the StringView
			int from = fieldIndices[2 * index];
			int to = fieldIndices[2 * index + 1];
			// Trim
			while (from < to && underlying[from] <= ' ') {
				from++;
			}
			while (from < to && underlying[to - 1] <= ' ') {
				to--;
			}
			view.reset(from, to - from);
			view.dirty = false;
		}
		return view;
	}

	/**
	 * @param index
	 * @return
	 * @see com.selsaren.msg.csv.ILineReader#readSequence(int)
	 */
	@Override
	public CharSequence readSequence(int index) {
		if (null != readFields[index]) {
			// Identity comparison: a cached NULL_FIELD is reported as null, not as an empty
			// sequence.
			return NULL_FIELD == readFields[index] ? null : readFields[index];
		}

		// Returns the reusable view, which changes on the next setLineData call; callers must not
		// keep it.
		return getStringView(index);
	}

	/**
	 * Returns the string for a field.
	 * <p>
	 * Note: An empty field is returned as an empty String.
	 * 
	 * @param index
	 * @return
	 * @see com.selsaren.msg.csv.ILineReader#read(int)
	 */
	@Override
	public String read(int index) {
		if (null != readFields[index]) {
			return NULL_FIELD == readFields[index] ? null : readFields[index];
		}

		StringView view = getStringView(index);
		if (view.length() == 0) {
			// Every empty field returns the same shared instance.
			readFields[index] = EMPTY_FIELD;
			return EMPTY_FIELD;
		}

		String readResult = view.toString();
		readFields[index] = readResult;

		return readResult;
	}

	/**
	 * @return
	 * @see com.selsaren.msg.csv.ILineReader#readAll()
	 */
	@Override
	public String[] readAll() {
		for (int i = 0; i < readFields.length; i++) {
			read(i);
		}
		// A copy, so callers cannot alter the per-line cache.
		return readFields.clone();
	}

	/**
	 * Compares current value for field at <code>index</code> to <code>value</code> without allocating a String.
	 * 
	 * @param index
	 * @param value
	 * @return true if value is equal
	 */
	@Override
	public boolean equals(int index, String value) {
		StringView view = getStringView(index);
		return view.isString(value);
	}

	@Override
	public String toString() {
		return Arrays.asList(readAll()).toString();
	}

	/**
	 * Read only view of a field in the underlying buffer, used by the LineReader to avoid multiple materializations of a
	 * same String.
	 */
	protected class StringView implements CharSequence {

		/**
		 * Longer fields bypass the string cache and are always materialized.
		 */
		static final int MAX_FIELD_LENGTH = 64;

		boolean dirty = true;

		int offset;
		int count;

		int hash; // Cache the hash code
		String materialized = null; // Cache materialized string value
		boolean cacheEnabled = true; // If the cache is efficient regarding hit ratio
		int cacheAccesses = 0; // Number of cache accesses
		int cacheHits = 0; // Number of cache hits

		protected TIntArrayList removalIdxs;

		final StringCache cache;

		protected StringBuilder sb;

		StringView(int offset, int count) {
			this.offset = offset;
			this.count = count;
			// Runs before underlying is set; with count 0 the loop does not touch the array and
			// yields 0.
			this.hash = computeHashCode();
			// Each view, hence each column, owns its own cache.
			this.cache = cacheEnabled ? new StringCache() : null;
			this.sb = new StringBuilder();
		}

		/**
		 * @param from
		 * @param count
		 */
		void reset(int from, int count) {
			this.offset = from;
			this.count = count;
			this.hash = computeHashCode();
			this.materialized = null;
			this.sb.setLength(0);
		}

		@Override
		public int length() {
			return count;
		}

		@Override
		public char charAt(int index) {
			return underlying[offset + index];
		}

		@Override
		public String toString() {
			if (materialized == null) {

				if (cacheEnabled && count <= MAX_FIELD_LENGTH && removalIdxs == null) {
					// Lookup by the view itself works because its hash matches String.hashCode and
					// equals compares chars against String keys.
					materialized = cache.get(this);
					cacheAccesses++;
					if (materialized == null) {
						materialized = materializeString(underlying, offset, count, removalIdxs);
						cache.put(materialized, materialized);
					} else {
						cacheHits++;
					}
					// The ratio is checked only once, at exactly 100,000 accesses. Fewer than
					// 70,000 hits turn the cache off for this column for good.
					if (cacheAccesses == 100000) { // Check hit ratio of the cache once
						double hitRatio = (double) cacheHits / cacheAccesses;
						// Disable the cache below a 70% hit ratio
						if (hitRatio < 0.7) {
							cacheEnabled = false;
							cache.clear();
						}
					}
				} else {
					materialized = materializeString(underlying, offset, count, removalIdxs);
				}
			}
			return materialized;
		}

		/**
		 * Removes invalid chars and creates a new String from a char array subset
		 * 
		 * @param underlying
		 * @param offset
		 * @param count
		 * @return
		 */
		protected String materializeString(char[] underlying, int offset, int count, TIntArrayList removalIdxs) {
			// A negative count yields the shared empty string instead of an exception from append.
			if (count < 0) {
				return EMPTY_FIELD;
			}

			sb.setLength(0);
			sb.append(underlying, offset, count);

			if (removalIdxs != null) {
				int numRemovals = 0;
				// Only even positions of removalIdxs are used, each an absolute index into
				// underlying. Each deletion shifts later chars left by one. With offset 10 and
				// entries 12 and 15, chars 2 and then 4 of the builder are deleted.
				for (int i = 0; i < removalIdxs.size(); i += 2) {
					sb = sb.deleteCharAt(removalIdxs.get(i) - numRemovals - offset);
					numRemovals++;
				}
			}

			return sb.toString();
		}

		/**
		 * Computes the hash code, which has the same definition that {@link String#hashCode()}. This way, direct
		 * comparison of StringViews to String objects works as expected.
		 * 
		 * @return the hash code
		 */
		int computeHashCode() {
			// Same formula as String.hashCode over the trimmed chars: for "ab", 31*97 + 98 = 3105.
			int h = 0;
			// We do not take in account the offset in the array and trim spaces as it does not matter
			int off = offset;
			for (int i = 0; i < count; i++) {
				h = 31 * h + underlying[off++];
			}
			return h;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			return hash;
		}

		/**
		 * Compares content to <code>value</code> without allocating a string.
		 * 
		 * @param value
		 * @return <code>true</code> if this String equals to value.
		 */
		public boolean isString(CharSequence value) {
			// Compares the trimmed raw chars; removal indices are not applied here.
			int n = count;
			if (n == value.length()) {
				int i = 0;
				int j = 0;
				while (n-- != 0) {
					if (this.charAt(i++) != value.charAt(j++)) {
						return false;
					}
				}
				return true;
			}
			return false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object anObject) {
			if (anObject != null) {
				if (this == anObject) {
					return true;
				}
				if (anObject instanceof CharSequence) {
					CharSequence anotherCharSequence = (CharSequence) anObject;
					int n = count;
					if (n == anotherCharSequence.length()) {
						int i = 0;
						int j = 0;
						while (n-- != 0) {
							if (this.charAt(i++) != anotherCharSequence.charAt(j++)) {
								return false;
							}
						}
						return true;
					}
				}
			}
			return false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.CharSequence#subSequence(int, int)
		 */
		@Override
		public CharSequence subSequence(int start, int end) {
			// Start and end are relative to the view. The result shares the buffer, so it is only
			// valid until the buffer is reused.
			return new CharArraySubSequence(offset + start, end - start, underlying); // Do not wrap
		}

	}

	/**
	 * {@link LinkedHashMap} implementation detail to cache CSV field fields with fixed bounded max records
	 */
	protected static class StringCache extends LinkedHashMap<Object, String> {

		static final int MAX_RECORDS = 8192;
		private static final long serialVersionUID = -4357253889189095644L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<Object, String> eldest) {
			// Evicts the oldest inserted entry once more than 8192 strings are held.
			return size() > MAX_RECORDS;
		}

	}

	//
	// Parsing Methods
	//

	/**
	 * @param columnIndex
	 * 
	 * @return <code>null</code> if no value, otherwise returns the Integer.
	 * @throws NumberFormatException
	 * @see com.selsaren.msg.csv.ILineReader#parseInteger(int)
	 */
	@Override
	public Integer parseInteger(int columnIndex) throws NumberFormatException {
		StringView view = getStringView(columnIndex);
		if (view != null && view.length() != 0) {
			// Parses directly from the view without allocating a String. An empty or all-blank
			// field gives null, not an exception.
			return Integer.parseInt(view, 0, view.length(), 10);
		}
		return null;
	}

	/**
	 * @param columnIndex
	 * 
	 * @return <code>null</code> if no value, otherwise returns the Short.
	 * @throws NumberFormatException
	 * @see com.selsaren.msg.csv.ILineReader#parseShort(int)
	 */
	@Override
	public Short parseShort(int columnIndex) throws NumberFormatException {
		StringView view = getStringView(columnIndex);
		if (view != null && view.length() != 0) {
			return TypeFormat.parseShort(view);
		}
		return null;
	}

	/**
	 * @param columnIndex
	 * 
	 * @return <code>null</code> if no value, otherwise returns the Long.
	 * @throws NumberFormatException
	 * @see com.selsaren.msg.csv.ILineReader#parseLong(int)
	 */
	@Override
	public Long parseLong(int columnIndex) throws NumberFormatException {
		StringView view = getStringView(columnIndex);
		if (view != null && view.length() != 0) {
			return Long.parseLong(view, 0, view.length(), 10);
		}
		return null;
	}

	/**
	 * @param columnIndex
	 * 
	 * @return <code>null</code> if no value, otherwise returns the Double.
	 * @throws NumberFormatException
	 * @see com.selsaren.msg.csv.ILineReader#parseDouble(int)
	 */
	@Override
	public Double parseDouble(int columnIndex) throws NumberFormatException {
		StringView view = getStringView(columnIndex);
		if (view != null && view.length() != 0) {
			return TypeFormat.parseDouble(view);
		}
		return null;
	}

	/**
	 * @param columnIndex
	 * 
	 * @return <code>null</code> if no value, otherwise returns the Float.
	 * @throws NumberFormatException
	 * @see com.selsaren.msg.csv.ILineReader#parseFloat(int)
	 */
	@Override
	public Float parseFloat(int columnIndex) throws NumberFormatException {
		StringView view = getStringView(columnIndex);
		if (view != null && view.length() != 0) {
			return TypeFormat.parseFloat(view);
		}
		return null;
	}

	/**
	 * @param columnIndex
	 * @param parser
	 * @return
	 * @see com.selsaren.msg.csv.ILineReader#parse(int, com.syvirel.fwk.format.IParser)
	 */
	@Override
	public <T> T parse(int columnIndex, IParser<T> parser) throws IxdaRoRuntimeException {
		StringView view = getStringView(columnIndex);
		// A null parser gives null instead of a failure.
		if (view != null && view.length() != 0 && parser != null) {
			return parser.parse(view);
		}
		return null;
	}

}
