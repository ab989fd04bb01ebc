package com.selsaren.msg.csv.impl;

import com.ixdaro.health.monitor.IHealthEventDispatcher;
import com.ixdaro.health.monitor.impl.CsvFileParsingDone;
import com.ixdaro.health.monitor.impl.CsvFileParsingFailure;
import com.ixdaro.health.monitor.impl.CsvFileParsingProgress;
import com.selsaren.msg.IMessage;
import com.selsaren.msg.csv.IFileInfo;
import com.selsaren.msg.csv.ILineReader;
import com.selsaren.msg.csv.IParserResult;
import com.selsaren.msg.csv.IParsingInfo;
import com.selsaren.util.ICompletion;
import com.selsaren.util.ILatch;
import com.syvirel.fwk.Registry;
import com.syvirel.fwk.util.MessageUtil;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A %PublicationQueue% collects parser task publication statistics.
 */
public class PublicationQueue<I> {

	/** logger */
	private static final transient Logger logger = Logger
			.getLogger(PublicationQueue.class.getName());

	/** the parent context */
	protected final ParserContext<I> context;

	/** information on the parsed file */
	protected final IFileInfo<I> fileInfo;

	/** the topic */
	protected final String subject;

	/** the internal latch on parser tasks */
	protected final ILatch latch;

	/** the creation time, for log purpose */
	protected final Instant creationTime;

	/** statistics on processed bytes */
	protected final AtomicLong byteCount = new AtomicLong(0L);
	/** statistics on processed characters */
	protected final AtomicLong characterCount = new AtomicLong(0L);
	/** statistics on processed lines */
	protected final AtomicLong lineCount = new AtomicLong(0L);
	/** statistics on processed records */
	protected final AtomicLong recordCount = new AtomicLong(0L);
	/** statistics on processed tasks */
	protected final AtomicLong taskCount = new AtomicLong(0L);
	/** statistics on aggregated reading time */
	protected final AtomicLong readingTime = new AtomicLong(0L);
	/** statistics on aggregated decoding time */
	protected final AtomicLong decodingTime = new AtomicLong(0L);
	/** statistics on aggregated waiting time */
	protected final AtomicLong waitingTime = new AtomicLong(0L);
	/** statistics on aggregated stripping time */
	protected final AtomicLong strippingTime = new AtomicLong(0L);
	/** statistics on aggregated parsing time */
	protected final AtomicLong parsingTime = new AtomicLong(0L);
	/** statistics on aggregated publishing time */
	protected final AtomicLong publishingTime = new AtomicLong(0L);

	/** the errors met when running the parsing/publishing operations */
	protected List<Throwable> exceptions = Collections.synchronizedList(new ArrayList<>());

	/**
	 * Constructor
	 * @param context the parser context, for statistics and lifecycle
	 * @param fileInfo information on the parsed file
	 * @param subject the destination topic
	 */
	public PublicationQueue(ParserContext<I> context, IFileInfo<I> fileInfo, String subject) {
		this.context = context;
		this.fileInfo = fileInfo;
		this.subject = subject;
		// The latch counts tasks registered but not yet reported through notifyParserResult or
		// notifyParserFailure.
		this.latch = Registry.create(ILatch.class);
		this.creationTime = Instant.now();
	}

	public String getSubject() {
		return subject;
	}

	/**
	 * Return the statistics for the parsing
	 * @return an immutable object with statistics
	 */
	public IParsingInfo getParsingInfo() {
		// Sums only reading, decoding, parsing and publishing time. Waiting and stripping are left
		// out, unlike the total used by logProgress.
		long elapsedTime=this.readingTime.get()
				+this.decodingTime.get()
				+this.parsingTime.get()
				+this.publishingTime.get();
		// The exceptions are copied so the returned info does not change as later failures are
		// added.
		return new ParsingInfo(this.byteCount.get(), this.characterCount.get(), this.lineCount.get(), this.recordCount.get(),
				context.getNumberSkippedLines(), creationTime, Duration.between(creationTime, Instant.now()),
				elapsedTime,
				this.readingTime.get(), this.decodingTime.get(), this.parsingTime.get(), this.publishingTime.get(),
				new ArrayList<>(exceptions));
	}

	/**
	 * Shut down this queue and broadcast completion when all tasks complete.
	 */
	public void shutdown() {

		// as soon as all tasks are completed, invoke the listener
		latch.setCompletion(new ICompletion() {
			// Runs once the latch has been shut down and every registered task has reported.
			@Override
			public void onCompletion() {
				// send final usage statistics
				context.notifyParsingStopped(fileInfo, getParsingInfo());

				// With no successful task the progress log and the done event are skipped. The
				// stopped notification above is always sent.
				if(taskCount.get() > 0) {
					// only send final progress events if anything was actually processed
					logProgress();
					IHealthEventDispatcher.onEvent(new CsvFileParsingDone(fileInfo.getFullName(), getParsingInfo()));
				}
				
			}
		});

		// tag the latch as to be shut down
		latch.shutdown();

		if (logger.isLoggable(Level.FINER))
			logger.log(Level.FINER, "Publication queue was shut down: " + this + ", " + latch);

	}

	/**
	 * Wait until completion is reached
	 */
	public void awaitCompletion() {

		if (logger.isLoggable(Level.FINER))
			logger.log(Level.FINER, "Awaiting publication queue " + this + ", " + latch);

		latch.awaitCompletion();
	}

	/**
	 * Register a new parser task.
	 */
	public void registerParserTask() {
		// Each call must be matched by exactly one notifyParserResult or notifyParserFailure, or
		// completion never fires.
		latch.increment();

		if (logger.isLoggable(Level.FINER))
			logger.log(Level.FINER, "New parser task registered on " + this + ", " + latch);
	}

	/**
	 * Notify this queue of task completion.
	 * @param result the result of the parsing
	 */
	public void notifyParserResult(IParserResult<I> result) {

		// Update the parsing statistics of this queue
		long byteCountBefore = this.byteCount.getAndAdd(result.getByteCount());
		this.characterCount.addAndGet(result.getCharacterCount());
		this.lineCount.addAndGet(result.getLineCount());
		this.recordCount.addAndGet(result.getUsedLines());
		this.taskCount.incrementAndGet();
		this.readingTime.addAndGet(result.getReadingTime());
		this.parsingTime.addAndGet(result.getParsingTime());
		this.decodingTime.addAndGet(result.getDecodingTime());
		this.strippingTime.addAndGet(result.getStrippingTime());
		this.waitingTime.addAndGet(result.getWaitingTime());
		this.publishingTime.addAndGet(result.getPublishingTime());

		// Decremented only after all statistics are added, so the completion callback sees the
		// final totals.
		latch.decrement();

		// every 1g, log progress
		if (byteCountBefore >>> 30 !=
				(byteCountBefore + result.getByteCount()) >>> 30) { 
			// Logs when the byte total crosses a multiple of 2^30. Example: 1_073_000_000 plus
			// 1_000_000 crosses 1_073_741_824. getAndAdd ensures only the task whose addition
			// crosses the mark logs.
			logProgress();
			IHealthEventDispatcher.onEvent(new CsvFileParsingProgress(fileInfo.getFullName(), getParsingInfo()));
		}
	}

	/**
	 * Notify this queue of task failure
	 * @param t the exception that triggered the failure
	 * @param message the initial message
	 */
	public void notifyParserFailure(Throwable t, IMessage<? extends IFileInfo<I>, ILineReader> message) {
		// A failed task releases the latch but does not add to taskCount or the statistics. Its
		// exception is recorded first, so that the completion the release may run reports it.
		this.exceptions.add(t);
		latch.decrement();
		IHealthEventDispatcher.onEvent(new CsvFileParsingFailure(fileInfo.getFullName(), getParsingInfo(), t));	
		message.onError(t);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + getSubject() + "]";
	}


	/** dump progress to logs */
	public void logProgress() {
		// Wall-clock time since the queue was created, not the sum of task times.
		long elapsedNano = Duration.between(creationTime, Instant.now()).toNanos();
		long elapsedMicro = elapsedNano/1000L;
		long byteCount = this.byteCount.get();
		StringBuilder msg = new StringBuilder(MessageUtil.printDataSize(byteCount));
		msg.append(", ").append(lineCount.get()).append(" lines, ").append(recordCount.get()).append(" records");
		msg.append(" read from ").append(fileInfo.getFullName());
		msg.append(" in ").append(MessageUtil.printTime(elapsedNano));

		long aggregatedTime=readingTime.get()
				+decodingTime.get()
				+waitingTime.get()
				+strippingTime.get()
				+parsingTime.get()
				+publishingTime.get();
		// Guards the divisions by zero below.
		if(elapsedMicro>0L&&aggregatedTime>0L) {
			// Compute throughput
			long btp=(1_000_000L*byteCount)/elapsedMicro;
			long ltp=(1_000_000L*this.lineCount.get())/elapsedMicro;
			long rtp=(1_000_000L*this.recordCount.get())/elapsedMicro;

			// multiply by 10000 to get 2 decimals in the result
			double readingPercent = ((10000L*this.readingTime.get()) / aggregatedTime) / 100.0;
			double decodingPercent = ((10000L*this.decodingTime.get()) / aggregatedTime) / 100.0;
			double waitingPercent = ((10000L*this.waitingTime.get()) / aggregatedTime) / 100.0;
			double strippingPercent = ((10000L*this.strippingTime.get()) / aggregatedTime) / 100.0;
			double parsingPercent = ((10000L*this.parsingTime.get()) / aggregatedTime) / 100.0;
			double publicationPercent = ((10000L*this.publishingTime.get()) / aggregatedTime) / 100.0;

			msg.append(" (").append(MessageUtil.printDataSize(btp)).append("/s");
			msg.append(", ");
			msg.append(ltp).append(" lines/s");
			msg.append(", ");
			msg.append(rtp).append(" records/s");
			msg.append(")");
			msg.append(" (")
			.append(this.taskCount.get()).append(" tasks, ");
			msg.append(readingPercent).append("% reading, ");
			msg.append(decodingPercent).append("% decoding, ");
			msg.append(waitingPercent).append("% waiting, ");
			msg.append(strippingPercent).append("% stripping, ");
			msg.append(parsingPercent).append("% parsing, ");
			msg.append(publicationPercent).append("% publishing)");
		}
		logger.log(Level.INFO, msg.toString());
	}

}
