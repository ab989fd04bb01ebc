/*
 * Holds the statistics of one parsed file, fixed once in the constructor. Byte, line and record
 * counts are read through the IParsingInfo getters, and the other counts, times and failures
 * appear only in the text from toString.
 */
package com.selsaren.msg.csv.impl;

import com.selsaren.msg.csv.IParsingInfo;

import java.time.Duration;
import java.time.Instant;
import java.util.List;

/**
 * Immutable statistics of the parsing of one file. Times are in nanoseconds.
 */
public class ParsingInfo implements IParsingInfo {

	protected final long byteCount;
	protected final long characterCount;
	protected final long lineCount;
	protected final long recordCount;
	protected final int numberSkippedLines;
	protected final Instant creationTime;
	/**
	 * Kept as a Duration, unlike the stage times below, which are raw nanosecond longs.
	 */
	protected final Duration wallDuration;
	/** sum of the reading, decoding, parsing and publishing times */
	protected final long elapsedTime;
	protected final long readingTime;
	protected final long decodingTime;
	protected final long parsingTime;
	protected final long publishingTime;
	/** the failures met so far */
	protected final List<Throwable> exceptions;

	/**
	 * Constructor
	 */
	public ParsingInfo(long byteCount, long characterCount, long lineCount, long recordCount, int numberSkippedLines,
			Instant creationTime, Duration wallDuration, long elapsedTime, long readingTime, long decodingTime,
			long parsingTime, long publishingTime, List<Throwable> exceptions) {
		this.byteCount = byteCount;
		this.characterCount = characterCount;
		this.lineCount = lineCount;
		this.recordCount = recordCount;
		this.numberSkippedLines = numberSkippedLines;
		this.creationTime = creationTime;
		this.wallDuration = wallDuration;
		this.elapsedTime = elapsedTime;
		this.readingTime = readingTime;
		this.decodingTime = decodingTime;
		this.parsingTime = parsingTime;
		this.publishingTime = publishingTime;
		// The list reference is stored, not copied, so failures added to it later still show in
		// toString; it must not be null, since toString calls size().
		this.exceptions = exceptions;
	}

	@Override
	public long getByteCount() {
		return byteCount;
	}

	@Override
	public long getLineCount() {
		return lineCount;
	}

	@Override
	public long getRecordCount() {
		return recordCount;
	}

	@Override
	public String toString() {
		// Only elapsed carries the "ns" unit and failures show as a count, e.g. "elapsed=500ns
		// (reading=100, decoding=100, parsing=200, publishing=100), errors=0".
		return "bytes=" + byteCount + ", characters=" + characterCount + ", lines=" + lineCount + ", records=" + recordCount
				+ ", skippedLines=" + numberSkippedLines + ", started=" + creationTime + ", wallDuration=" + wallDuration
				+ ", elapsed=" + elapsedTime + "ns (reading=" + readingTime + ", decoding=" + decodingTime + ", parsing="
				+ parsingTime + ", publishing=" + publishingTime + "), errors=" + exceptions.size();
	}

}
