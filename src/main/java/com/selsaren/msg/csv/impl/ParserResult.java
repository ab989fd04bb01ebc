package com.selsaren.msg.csv.impl;

import com.selsaren.msg.csv.IFileInfo;
import com.selsaren.msg.csv.IParserResult;

/**
 * Default implementation of {@link IParserResult}. Times are in nanoseconds.
 */
public class ParserResult<I> implements IParserResult<I> {

	/** the parsed file */
	protected final IFileInfo<I> fileInfo;
	/** lines read, skipped ones included */
	protected final long lineCount;
	/** lines published */
	protected final long usedLines;
	/** characters decoded */
	protected final long characterCount;
	/** time spent splitting lines into fields */
	protected final long parsingTime;
	/** time spent publishing lines */
	protected final long publishingTime;

	/** whether the chunk is the last one of the channel */
	protected boolean endOfFile = false;
	protected long byteCount = 0L;
	protected long readingTime = 0L;
	protected long decodingTime = 0L;
	protected long waitingTime = 0L;
	protected long strippingTime = 0L;

	/**
	 * Constructor
	 * @param fileInfo the parsed file
	 * @param lineCount lines read, skipped ones included
	 * @param usedLines lines published
	 * @param characterCount characters decoded
	 * @param parsingTime time spent splitting lines into fields
	 * @param publishingTime time spent publishing lines
	 */
	public ParserResult(IFileInfo<I> fileInfo, long lineCount, long usedLines, long characterCount, long parsingTime, long publishingTime) {
		this.fileInfo = fileInfo;
		this.lineCount = lineCount;
		this.usedLines = usedLines;
		this.characterCount = characterCount;
		this.parsingTime = parsingTime;
		this.publishingTime = publishingTime;
	}

	@Override
	public long getByteCount() {
		return byteCount;
	}

	@Override
	public long getCharacterCount() {
		return characterCount;
	}

	@Override
	public long getLineCount() {
		return lineCount;
	}

	@Override
	public long getUsedLines() {
		return usedLines;
	}

	@Override
	public long getReadingTime() {
		return readingTime;
	}

	@Override
	public long getDecodingTime() {
		return decodingTime;
	}

	@Override
	public long getStrippingTime() {
		return strippingTime;
	}

	@Override
	public long getWaitingTime() {
		return waitingTime;
	}

	@Override
	public long getParsingTime() {
		return parsingTime;
	}

	@Override
	public long getPublishingTime() {
		return publishingTime;
	}

	public void setEndOfFile(boolean endOfFile) {
		this.endOfFile = endOfFile;
	}

	public void setByteCount(long byteCount) {
		this.byteCount = byteCount;
	}

	public void setReadingTime(long readingTime) {
		this.readingTime = readingTime;
	}

	public void setDecodingTime(long decodingTime) {
		this.decodingTime = decodingTime;
	}

	public void setWaitingTime(long waitingTime) {
		this.waitingTime = waitingTime;
	}

	public void setStrippingTime(long strippingTime) {
		this.strippingTime = strippingTime;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + fileInfo.getFullName() + ", " + byteCount + " bytes, " + lineCount + " lines, "
				+ usedLines + " published" + (endOfFile ? ", end of file]" : "]");
	}

}
