/*
 * Runs a parsing workload channel by channel: for each channel it optionally sorts the channel's
 * files by identifier, builds a parser context for the channel's topic, hands the files to it and
 * keeps the context. The later calls act only on the contexts kept this way. Shutdown and
 * completion waiting visit them in list order, and the totals add up each context's counts. Called
 * before execute, these methods see an empty list, so they do nothing and the totals are zero.
 */
package com.selsaren.msg.csv.impl;

import com.selsaren.msg.IMessageChannel;
import com.selsaren.msg.csv.ICSVTopic;
import com.selsaren.msg.csv.ICsvDataProvider;
import com.selsaren.msg.csv.IFileInfo;
import com.selsaren.msg.csv.ILineReader;
import com.selsaren.msg.csv.IParsingWorkload;
import com.selsaren.msg.csv.IParsingWorkloadExecution;
import com.syvirel.fwk.ordering.IComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Execution of a workload
 * @param <I> type of file id
 */
public class ParsingWorkloadExecution<I> implements IParsingWorkloadExecution {
	
	/** the work to perform */
	protected final IParsingWorkload<I> workload;
	
	/** the parent source */
	protected CSVSource<I> csvSource;
	
	/** the contexts for each topic */
	protected List<ParserContext<I>> contexts;
	
	/**
	 * Constructor.
	 * @param csvSource the parent source
	 * @param workload the work to perform
	 */
	public ParsingWorkloadExecution(CSVSource<I> csvSource, IParsingWorkload<I> workload) {
		this.csvSource = csvSource;
		this.workload = workload;
		this.contexts = new ArrayList<>();
	}
	
	/**
	 * Comparator for files, based on identifier
	 */
	protected static class FileInfoComparator<I, T extends ICsvDataProvider<I>> implements IComparator<T> {
		/** the wrapped identifier comparator */
		private final IComparator<I> fileIdentifierComparator;
		
		private static final long serialVersionUID = 1L;

		/** @param fileIdentifierComparator the wrapped identifier comparator */
		private FileInfoComparator(IComparator<I> fileIdentifierComparator) {
			this.fileIdentifierComparator = fileIdentifierComparator;
		}

		@Override
		public String getType() {
			return null;
		}

		@Override
		public int compare(T o1, T o2) {
			// Orders files only by their identifiers. Collections.sort is stable, so files with
			// equal identifiers keep their relative order.
			return fileIdentifierComparator.compare(o1.getFileInfo().getIdentifier(), o2.getFileInfo().getIdentifier());
		}
	};

	@Override
	public void execute() {
		
		final IComparator<I> fileIdentifierComparator = this.csvSource.fileIdentifierComparator;
		// With no identifier comparator this stays null and files keep the order the workload
		// supplies.
		final IComparator<ICsvDataProvider<I>> fileInfoComparator = (fileIdentifierComparator == null) ? null :
			 new FileInfoComparator<>(fileIdentifierComparator);
		
		this.workload.forEachChannel(new IParsingWorkload.IChannelProcedure<I>() {
			@Override
			public <T extends ICsvDataProvider<I>> boolean process(IMessageChannel<IFileInfo<I>, ILineReader> channel, List<T> files) {
				
				// Sort files if the identifier is comparable
				if (fileInfoComparator != null) {
					// Sorts the supplied list in place, so the list passed in by forEachChannel is
					// reordered before processing.
					Collections.sort(files, fileInfoComparator);
				}
				
				// submit files
				ICSVTopic<I> csvTopic = csvSource.topics.get(channel.getTopic());
				final ParserContext<I> context = csvSource.createParserContext(csvTopic.getParserConfiguration(), channel);
				context.processFiles(files);
				// The context is kept only after processFiles returns, so shutdown,
				// awaitCompletion and the totals include it from then on.
				contexts.add(context);
				return true;
			}
		});
	}

	@Override
	public void shutdown() {
		for (ParserContext<I> context : this.contexts) {
			context.shutdown();
		}
	}

	@Override
	public void awaitCompletion() {
		for (ParserContext<I> context : this.contexts) {
			context.awaitCompletion();
		}		
	}

	@Override
	public long getTotalBytes() {
		// Adds each context's byte count as a long; for example, contexts reporting 100 and 250
		// bytes give 350.
		long totalBytes=0;
		for (ParserContext<I> context : this.contexts) {
			totalBytes+=context.getTotalBytes();
		}
		return totalBytes;
	}

	@Override
	public long getTotalLines() {
		long totalLines=0;
		for (ParserContext<I> context:this.contexts) {
			totalLines+=context.getTotalLines();
		}
		return totalLines;
	}

	@Override
	public long getTotalPublished() {
		long total=0;
		for (ParserContext<I> context:this.contexts) {
			total+=context.getTotalPublished();
		}
		return total;
	}
	
	@Override
	public String toString() {
		// The text depends on the workload's own toString.
		return "Execution of "+this.workload;
	}

}
