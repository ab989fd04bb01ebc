package com.selsaren.msg.csv.impl;

import com.selsaren.msg.IMessageChannel;
import com.selsaren.msg.csv.ICSVParserConfiguration;
import com.selsaren.msg.csv.ICsvDataProvider;
import com.selsaren.msg.csv.IFileInfo;
import com.selsaren.msg.csv.ILineReader;
import com.selsaren.msg.csv.IParsingInfo;
import com.selsaren.msg.csv.policy.impl.CsvParserPolicy;
import com.selsaren.util.ICompletion;
import com.selsaren.util.ILatch;
import com.syvirel.fwk.Registry;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Parses files of one workload into one message channel.
 * <p>
 * Each file, or each entry of an archive, is parsed by a {@link ChannelTask} publishing into its
 * own {@link PublicationQueue}. The context completes once it is shut down and every channel task
 * has completed.
 */
public class ParserContext<I> {

	/** logger */
	private static final Logger logger = Logger.getLogger(ParserContext.class.getName());

	/** the source running this context */
	public final CSVSource<I> parentSource;

	/** the parser configuration of the topic */
	public final ICSVParserConfiguration cfg;

	/** the pool running the parser tasks */
	protected final ParserThreadPool threadPool;

	/** the destination channel */
	protected final IMessageChannel<IFileInfo<I>, ILineReader> messageChannel;

	/** the parser shared by the channel tasks */
	protected final Parser parser;

	protected final EndOfLineManagement endOfLineManagement;

	protected final CsvParserPolicy parserPolicy;

	/** counts the channel tasks not yet completed */
	protected final ILatch latch;

	/** totals of the parsed files */
	protected final AtomicLong totalBytes = new AtomicLong(0L);
	protected final AtomicLong totalLines = new AtomicLong(0L);
	protected final AtomicLong totalPublished = new AtomicLong(0L);

	/**
	 * Constructor
	 * @param parentSource the source running this context
	 * @param cfg the parser configuration of the topic
	 * @param threadPool the pool running the parser tasks
	 * @param messageChannel the destination channel
	 */
	public ParserContext(CSVSource<I> parentSource, ICSVParserConfiguration cfg, ParserThreadPool threadPool,
			IMessageChannel<IFileInfo<I>, ILineReader> messageChannel) {
		this.parentSource = parentSource;
		this.cfg = cfg;
		this.threadPool = threadPool;
		this.messageChannel = messageChannel;
		this.parser = new Parser(cfg);
		this.endOfLineManagement = new EndOfLineManagement(cfg.getCharset());
		this.parserPolicy = new CsvParserPolicy(threadPool);
		this.latch = Registry.create(ILatch.class);
	}

	public IMessageChannel<IFileInfo<I>, ILineReader> getMessageChannel() {
		return messageChannel;
	}

	public Charset getCharset() {
		return cfg.getCharset();
	}

	public char getSeparator() {
		return cfg.getSeparator();
	}

	public int getNumberSkippedLines() {
		return cfg.getNumberSkippedLines();
	}

	public EndOfLineManagement getEndOfLineManagement() {
		return endOfLineManagement;
	}

	public CsvParserPolicy getParserPolicy() {
		return parserPolicy;
	}

	/**
	 * Starts parsing the files in order. A file that cannot be read is logged and skipped.
	 * @param files the files
	 */
	public <T extends ICsvDataProvider<I>> void processFiles(List<T> files) {
		for (T file : files) {
			try {
				new FileTask<>(this, file).start();
			} catch (IOException e) {
				logger.log(Level.SEVERE, "Could not parse " + file.getFileInfo().getFullName(), e);
			}
		}
	}

	/**
	 * Starts parsing a channel. On completion the message is completed and the channel task is
	 * unregistered from its file task.
	 * @param fileTask the file task of the channel
	 * @param info the file of the channel
	 * @param channel the channel, closed at its end
	 * @return the started channel task
	 */
	public ChannelTask<I, IFileInfo<I>> processChannel(final FileTask<I> fileTask, IFileInfo<I> info, ReadableByteChannel channel) {
		final PublicationQueue<I> queue = new PublicationQueue<>(this, info, messageChannel.getTopic());
		final ChannelTask<I, IFileInfo<I>> task = new ChannelTask<>(fileTask, info, channel, parser, queue, threadPool);
		latch.increment();
		task.start(new ICompletion() {
			@Override
			public void onCompletion() {
				try {
					task.getMessage().onCompleted();
				} finally {
					fileTask.unregisterChannelTask();
					latch.decrement();
				}
			}
		});
		return task;
	}

	/**
	 * Parses a stream and waits until it is parsed, since the entries of an archive share its
	 * stream: the next entry is read only after this one.
	 * @param fileTask the file task of the stream
	 * @param info the file of the stream
	 * @param in the stream, closed at its end
	 */
	public void processStream(FileTask<I> fileTask, IFileInfo<I> info, InputStream in) {
		processChannel(fileTask, info, Channels.newChannel(in)).awaitCompletion();
	}

	/**
	 * Adds the statistics of a parsed file to the totals.
	 * @param info the file
	 * @param parsingInfo the statistics of its parsing
	 */
	public void notifyParsingStopped(IFileInfo<I> info, IParsingInfo parsingInfo) {
		totalBytes.addAndGet(parsingInfo.getByteCount());
		totalLines.addAndGet(parsingInfo.getLineCount());
		totalPublished.addAndGet(parsingInfo.getRecordCount());
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Parsing of " + info.getFullName() + " stopped: " + parsingInfo);
		}
	}

	/**
	 * Tells that no more file is started, so that completion can be reached.
	 */
	public void shutdown() {
		latch.shutdown();
	}

	/**
	 * Waits until every channel task has completed, after {@link #shutdown()}.
	 */
	public void awaitCompletion() {
		latch.awaitCompletion();
	}

	public long getTotalBytes() {
		return totalBytes.get();
	}

	public long getTotalLines() {
		return totalLines.get();
	}

	public long getTotalPublished() {
		return totalPublished.get();
	}

}
