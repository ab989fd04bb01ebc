package com.selsaren.msg.csv.impl;

import com.selsaren.msg.IMessage;
import com.selsaren.msg.csv.ICSVParserConfiguration;
import com.selsaren.msg.csv.IFileInfo;
import com.selsaren.msg.csv.ILineReader;
import com.selsaren.msg.csv.IParserResource;
import com.selsaren.msg.csv.policy.impl.CsvParserReadingInfo;

import gnu.trove.list.array.TIntArrayList;

/**
 * Splits the lines of a chunk into fields and appends each line to the message of its channel.
 * <p>
 * A quoted field holds what is between its quotes, where a doubled quote stands for one quote;
 * separators and line ends inside quotes belong to the field. Missing fields are empty, and
 * fields after the last column are ignored. Blank lines are not published.
 */
public class Parser {

	/** one reader per thread, since a reader is not shared across threads */
	protected final ThreadLocal<LineReader> readers;

	/**
	 * Constructor
	 * @param cfg the parser configuration
	 */
	public Parser(final ICSVParserConfiguration cfg) {
		this.readers = ThreadLocal.withInitial(() -> new LineReader(cfg));
	}

	/**
	 * Parses and publishes the lines of a chunk.
	 * @param task the task of the chunk
	 * @param resource the chunk, split into lines
	 * @param info the lines of the chunk to read
	 * @return the counts and times of the parsing
	 */
	public <I> ParserResult<I> parse(ParserTask<I> task, IParserResource resource, CsvParserReadingInfo info) {
		final long start = System.nanoTime();
		long publishingTime = 0L;
		final IFileInfo<I> fileInfo = task.parent.channelInfo;
		final IMessage<? extends IFileInfo<I>, ILineReader> message = task.parent.getMessage();
		final char[] chars = resource.getCharBuffer().array();
		final char separator = resource.getSeparator();
		final boolean processQuotes = resource.getProcessQuotes();

		final LineReader reader = readers.get();
		reader.reset(fileInfo, chars);
		final int columnCount = reader.getColumnCount();
		// The reader reads the field indices only while a line is published, so one array serves
		// every line of the chunk.
		final int[] fields = new int[2 * columnCount];
		int usedLines = 0;
		for (int l = info.getLinesToSkip(); l < info.getLineCount(); l++) {
			final int lineEnd = resource.getLineEnd(l);
			int pos = resource.getLineStart(l);
			if (pos == lineEnd) {
				continue;
			}
			for (int c = 0; c < columnCount; c++) {
				TIntArrayList removals = null;
				int from = Math.min(pos, lineEnd);
				int to = from;
				pos = from;
				final boolean quoted = processQuotes && from < lineEnd && chars[from] == '"';
				if (quoted) {
					to = ++from;
					while (to < lineEnd && (chars[to] != '"' || (to + 1 < lineEnd && chars[to + 1] == '"'))) {
						if (chars[to] == '"') {
							// A doubled quote: the first one is removed, the second one kept.
							if (removals == null) {
								removals = new TIntArrayList();
							}
							removals.add(to);
							removals.add(to);
							to++;
						}
						to++;
					}
					pos = to;
				}
				// Anything between a closing quote and the separator is ignored.
				while (pos < lineEnd && chars[pos] != separator) {
					pos++;
				}
				if (!quoted) {
					to = pos;
				}
				fields[2 * c] = from;
				fields[2 * c + 1] = to;
				reader.setRemovalChars(c, removals);
				pos++;
			}
			reader.setLineData(info.getFirstLine() + l, fields);
			final long startPublishing = System.nanoTime();
			message.append(reader);
			publishingTime += System.nanoTime() - startPublishing;
			usedLines++;
		}
		final long parsingTime = System.nanoTime() - start - publishingTime;
		return new ParserResult<>(fileInfo, info.getLineCount(), usedLines, resource.getCharBuffer().limit(), parsingTime, publishingTime);
	}

}
