/*
 * Keeps named CSV topics and turns their file events into parsing workloads that run on a shared
 * parser thread pool. fetch polls each requested topic once per call, and listen registers a
 * FileListener that builds a workload for each pushed event. Both paths end in process, which
 * takes fair per-topic locks in sorted name order, runs a ParsingWorkloadExecution to completion
 * and logs throughput. The pool is created lazily from the configuration, with defaults if
 * configure was never called, and newWorkload refuses to run before it exists. close closes every
 * topic, stops the pool and runs the optional callback.
 */
package com.selsaren.msg.csv.impl;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.selsaren.msg.IListenerKey;
import com.selsaren.msg.IMessageChannel;
import com.selsaren.msg.csv.ICSVParserConfiguration;
import com.selsaren.msg.csv.ICSVSource;
import com.selsaren.msg.csv.ICSVSourceConfiguration;
import com.selsaren.msg.csv.ICSVTopic;
import com.selsaren.msg.csv.ICsvDataProvider;
import com.selsaren.msg.csv.IFileEvent;
import com.selsaren.msg.csv.IFileInfo;
import com.selsaren.msg.csv.IFileListener;
import com.selsaren.msg.csv.ILineReader;
import com.selsaren.msg.csv.IParsingWorkload;
import com.selsaren.msg.csv.IParsingWorkloadExecution;
import com.selsaren.msg.impl.CompositeMessageChannel;
import com.selsaren.util.impl.QfsConcurrency;
import com.syvirel.fwk.Registry;
import com.syvirel.fwk.ordering.IComparator;
import com.syvirel.fwk.util.MessageUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides access to CSV data.
 * 
 */
public class CSVSource<I> implements ICSVSource<I> {

	private static final transient Logger LOGGER = Logger.getLogger(CSVSource.class.getName());

	/**
	 * Used by the constructors that take no name; it also ends up in the worker thread name prefix
	 * and in toString.
	 */
	protected static final String DEFAULT_NAME = "CSVSource";

	/** Configuration  */
	protected ICSVSourceConfiguration configuration;
	
	/** Registered topics */
	protected final Map<String, ICSVTopic<I>> topics;
	
	/** Topics locks */
	protected final Map<String, Lock> topicLocks;
	
	/** Thread pool used to submit parser tasks */
	protected ParserThreadPool threadPool;
	
	protected final String name;
	
	/**
	 * Numbers workloads for log messages; getAndIncrement gives concurrent process calls distinct
	 * numbers starting from 0.
	 */
	protected final AtomicLong processCount = new AtomicLong(0L);
	
	/** 
	 * Optional cleanup callback when the source is closed
	 */
	protected Runnable closeCallback;

	/**
	 * Constructor
	 */
	public CSVSource() {
		this(DEFAULT_NAME);
	}
	
	/**
	 * Constructor
	 * 
	 * @param name
	 */
	public CSVSource(String name) {
		this(name, null);
	}
	
	/**
	 * Constructor
	 * 
	 * @param closeCallback
	 */
	public CSVSource(Runnable closeCallback) {
		this(DEFAULT_NAME, closeCallback);
	}
	
	/**
	 * @param name
	 * @param closeCallback
	 */
	public CSVSource(String name, Runnable closeCallback) {
		super();
		this.name = name;
		// LinkedHashMap keeps topics in insertion order, so getTopics and close see them in the
		// order they were added.
		this.topics = new LinkedHashMap<>();
		this.topicLocks = new HashMap<>();
		this.closeCallback = closeCallback;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public ICSVSourceConfiguration getConfiguration() {
		return configuration;
	}
	
	protected IComparator<I> fileIdentifierComparator = null;
	
	/**
	 * Default {@link IComparator} to use for identifier
	 * @param fileIdentifierComparator
	 */
	public void setFileIdentifierComparator(IComparator<I> fileIdentifierComparator) {
		this.fileIdentifierComparator = fileIdentifierComparator;
	}
	
	/**
	 * Method used to create the thread pool executing parser tasks.
	 */
	protected ParserThreadPool createThreadPool() {
		// The pool size comes from getParserThreads; the second argument is bufferSize times 1024,
		// so the default of 64 gives 65536. It reads configuration directly, which
		// createThreadPoolIfNotExists ensures is set.
		return new ParserThreadPool("csv-worker-" + name, configuration.getParserThreads(), 1024 * configuration.getBufferSize());
	}

	@Override
	public void configure(Properties props) {
		// Replaces any earlier configuration; props may be null, as createThreadPoolIfNotExists
		// passes. A pool that already exists keeps the settings it was built with.
		this.configuration = Registry.create(ICSVSourceConfiguration.class, props);
	}

	/* (non-Javadoc)
	 * @see java.lang.AutoCloseable#close()
	 */
	@Override
	public void close() throws Exception {
		for (ICSVTopic<I> topic : topics.values()) {
			topic.close();
		}
		
		if (threadPool != null) {
			// Waits up to one minute for the pool to stop, then clears the field, so a later fetch
			// or listen builds a fresh pool.
			QfsConcurrency.stopExecutor(threadPool, 1L, TimeUnit.MINUTES);
			threadPool = null;
		}
		
		if (closeCallback != null) {
			closeCallback.run();
		}
	}

	/**
	 * Groups the given channels by topic name, keeping their order.
	 */
	protected Map<String, List<IMessageChannel<IFileInfo<I>, ILineReader>>> mapChannels(Collection<? extends IMessageChannel<IFileInfo<I>, ILineReader>> channels) {
		// LinkedHashMap keeps first-seen topic order: channels A1, B1, A2 give {A=[A1, A2],
		// B=[B1]}.
		final Map<String, List<IMessageChannel<IFileInfo<I>, ILineReader>>> map = new LinkedHashMap<>();
		
		for (IMessageChannel<IFileInfo<I>, ILineReader> messageChannel : channels) {
			final String topicName = messageChannel.getTopic();
			List<IMessageChannel<IFileInfo<I>, ILineReader>> bucket = map.get(topicName);
			
			if (bucket == null) {
				bucket = new ArrayList<>();
				map.put(topicName, bucket);
			}
			
			bucket.add(messageChannel);
		}
		
		return map;
	}

	@Override
	public void fetch(Collection<? extends IMessageChannel<IFileInfo<I>, ILineReader>> channels) {
		// Trigger the threadpool creation if it does not exists yet
		createThreadPoolIfNotExists();
		// newWorkload throws without a pool, hence the call above.
		final IParsingWorkload<I> parsingWorkload = newWorkload();
		
		final Map<String, List<IMessageChannel<IFileInfo<I>, ILineReader>>> mappedChannels = mapChannels(channels);
		for (List<IMessageChannel<IFileInfo<I>, ILineReader>> bucket : mappedChannels.values()) {
			final IMessageChannel<IFileInfo<I>, ILineReader> messageChannel;
			
			// Use the IMessageChannel directly if we only have one
			if (bucket.size() == 1) {
				messageChannel = bucket.get(0);
			} else if (bucket.size() > 1) {
				// Several channels on one topic are wrapped together so that the topic is polled
				// only once for all of them.
				messageChannel = new CompositeMessageChannel<>(bucket);				
			} else {
				// mapChannels never creates an empty bucket, so this branch only guards that
				// invariant.
				throw new IllegalStateException("Unexpected channel bucket: " + bucket);
			}
			
			addWorkloadFromChannel(parsingWorkload, messageChannel);
		}
		// Runs even if no channel added work; the workload then needs no topic locks.
		process(parsingWorkload);
	}


	private void addWorkloadFromChannel(IParsingWorkload<I> parsingWorkload, IMessageChannel<IFileInfo<I>, ILineReader> messageChannel) {
		final ICSVTopic<I> topic = topics.get(messageChannel.getTopic());
		// An unknown topic aborts the whole fetch before anything is processed, although topics
		// earlier in the map have already been polled by then.
		if (topic == null) {
			throw new IllegalArgumentException("Fetching unknown topic from " + this + ": " + messageChannel.getTopic() + " Topics are " + topics.keySet());
		}
		
		// Use polling
		addWorkloadByPollingTopic(parsingWorkload, messageChannel, topic);
	}

	/**
	 * @param parsingWorkload
	 * @param messageChannel
	 * @param topic
	 */
	protected void addWorkloadByPollingTopic(IParsingWorkload<I> parsingWorkload, IMessageChannel<IFileInfo<I>, ILineReader> messageChannel, ICSVTopic<I> topic) {
		// One poll per fetch. Created providers go before modified ones, deleted ones are ignored,
		// and a null event or one with nothing created or modified adds no work for this channel.
		final IFileEvent<I> event = topic.poll();
		if (event != null) {					
			final List<ICsvDataProvider<I>> processList = new ArrayList<>();
			if (null != event.created()) {
				processList.addAll(event.created());
			}
			if (null != event.modified()) {
				processList.addAll(event.modified());
			}
			if (!processList.isEmpty()) {
				parsingWorkload.addWorkLoad(messageChannel, processList);
			}
		}
	}
		
	public void createThreadPoolIfNotExists() {
		// Thread pool already created
		if (threadPool != null) {
			// Idempotent once a pool exists; otherwise it loads default configuration if needed
			// and then builds the pool.
			return;
		}
		
		// Init configuration if necessary
		if (configuration == null) {
			configure(null);
		}
		
		// Create the thread pool using the configuration
		threadPool = createThreadPool();
	}

	@Override
	public IListenerKey listen(final IMessageChannel<IFileInfo<I>, ILineReader> channel) {
		// The default listener parses each event on the thread that delivers it.
		return listen(channel, new FileListener(this, channel));
	}
	
	public IListenerKey listen(final IMessageChannel<IFileInfo<I>, ILineReader> channel, IFileListener<I> listener) {
		// Trigger the threadpool creation if it does not exists yet
		createThreadPoolIfNotExists();
		
		final ICSVTopic<I> topic = this.topics.get(channel.getTopic());
		if (topic == null) {
			// Unknown topics are rejected here; the pool was created just before, so the
			// listener's later newWorkload call will not throw.
			throw new IllegalArgumentException("Fetching unknown topic from " + this + ": " + channel.getTopic());
		}		
		// Register the listener on the topic
		return topic.listen(listener);
	}	
	
	/**
	 * Listener class that listen to every data provider event from the topic and launch the process of it
	 *
	 * @param <I>
	 */
	public static class FileListener<I> implements IFileListener<I>{

		/**
		 * Events go through this source's newWorkload and process, so they share its pool and
		 * topic locks with fetch.
		 */
		protected final CSVSource<I> source;
		protected final IMessageChannel<IFileInfo<I>, ILineReader> channel;
		
		/**
		 * Constructor
		 * @param source
		 * @param channel
		 */
		public FileListener(CSVSource<I> source, IMessageChannel<IFileInfo<I>, ILineReader> channel) {
			this.source = source;
			this.channel = channel;
		}

		@Override
		public void onEvent(ICSVTopic<I> topic, IFileEvent<I> event) {
			// Same selection rule as polling: created then modified providers, deleted ignored,
			// nothing done if both are empty or absent. The delivering thread blocks until parsing
			// ends, because process awaits completion.
			if(event!=null){
				final List<ICsvDataProvider<I>> processList = new ArrayList<>();
				if (null!=event.created()) {
					processList.addAll(event.created());
				}
				if (null!=event.modified()) {
					processList.addAll(event.modified());
				}

				if (!processList.isEmpty()) {
					final IParsingWorkload<I> parsingWorkload = source.newWorkload();
					parsingWorkload.addWorkLoad(channel, processList);
					processWorkfload(parsingWorkload);
				}

			}

		}
		
		/**
		 * Launch the analysis on the given parsing workload
		 * @param workload
		 */
		public void processWorkfload(IParsingWorkload<I> workload){
			// Overridable hook; the default hands the workload to the source, which blocks until
			// it has been parsed.
			source.process(workload);
		}
	};
	
	@Override
	public void addTopic(ICSVTopic<I> topic) {
		// Re-adding a name swaps the topic but keeps its existing lock, so workloads running on
		// the old topic still serialize with new ones; only new names get a fresh fair
		// ReentrantLock.
		ICSVTopic<I> previous = topics.put(topic.getName(), topic);
		if (previous == null) {
			// Create new lock
			topicLocks.put(topic.getName(), new ReentrantLock(true));
		} else {
			LOGGER.log(java.util.logging.Level.INFO, "In " + this + ", switching from topic " + previous + " to topic " + topic);
		}
	}

	@Override
	public ICSVParserConfiguration createParserConfiguration(List<String> columnNames) {
		// Delegates with zero lines to skip.
		return createParserConfiguration(columnNames, 0);
	}

	@Override
	public ICSVParserConfiguration createParserConfiguration(Map<Integer, String> columns) {
		return createParserConfiguration(columns, 0);
	}

	@Override
	public ICSVParserConfiguration createParserConfiguration(List<String> columnNames, int linesToSkip) {
	    // Platform default charset and comma separator; the column count is the number of names,
	    // mapped to indexes by CSVParserConfiguration.toMap.
	    return new CSVParserConfiguration(Charset.defaultCharset(), ',', columnNames.size(), true, false, linesToSkip,
	    		CSVParserConfiguration.toMap(columnNames));
	}

	@Override
	public ICSVParserConfiguration createParserConfiguration(Map<Integer, String> columns, int linesToSkip) {
		return new CSVParserConfiguration(Charset.defaultCharset(), ',', columns.size(), true, false, linesToSkip, columns);
	}
	
	@Override
	public ICSVTopic<I> getTopic(String topic) {
		return topics.get(topic);
	}
	
	@Override
	public List<String> getTopics() {
		// Returns a copy in insertion order, so callers cannot change the registered topics
		// through it.
		return new ArrayList<>(topics.keySet());
	}

	@Override
	public Map<Integer, String> getColumnsMapping(String topic) {
		// Returns null for an unknown topic instead of throwing, unlike listen and fetch.
		if(topics.containsKey(topic)) {
			return topics.get(topic).getParserConfiguration().getColumns();
		} else {
			return null;
		}
	}

	@Override
	public IParsingWorkload<I> newWorkload() {
		// fetch and listen create the pool first; anyone else must call
		// createThreadPoolIfNotExists before asking for a workload.
		if (threadPool == null) {
			throw new IxdaRoRuntimeException("The thread pool for CSVSource "+ this.getName() +" is null. CSVSource.createThreadPoolIfNotExist() method should have been called before creating a new workload.");
		}
		return new ParsingWorkload<>();
	}
	
	public IParsingWorkloadExecution newWorkloadExecution(IParsingWorkload<I> workload) {
		return new ParsingWorkloadExecution<>(this, workload);
	}

	@Override 
	public void process(IParsingWorkload<I> workload) {
		// Locking happens outside the try, so the finally block runs only once lockTopics has
		// returned.
		final List<Lock> locks = lockTopics(workload);
		
		try {
			final long start = System.nanoTime();
			final long processId = processCount.getAndIncrement(); // Number of next process

			LOGGER.log(Level.INFO, "{0}: Processing workload #{1}: {2}", new Object[] { name, processId, workload });
			
			// execute, shutdown and awaitCompletion in that order make process block until every
			// parsing task has finished, with the topic locks held throughout, so two workloads on
			// the same topic never overlap.
			final IParsingWorkloadExecution execution = newWorkloadExecution(workload);
			execution.execute();
			execution.shutdown();
			execution.awaitCompletion();

			final long totalByteCount = execution.getTotalBytes();
			final long totalLineCount = execution.getTotalLines();
			final long totalPublishedRecords = execution.getTotalPublished();
			
			final long elapsed = System.nanoTime() - start;
			
			// Bytes times one million over elapsed microseconds gives bytes per second: 50,000,000
			// bytes in 2,000,000,000 ns is 2,000,000 µs, so 1,000,000 × 50,000,000 / 2,000,000 =
			// 25,000,000 bytes/s. Lines and records use the same formula.
			final long throughputBytes = 1_000_000L * totalByteCount / (elapsed / 1000L);
			final long throughputLines = 1_000_000L * totalLineCount / (elapsed / 1000L);
			final long throughputRecords = 1_000_000L * totalPublishedRecords / (elapsed / 1000L);
			
			LOGGER.log(Level.INFO, 
					"{0}: Processing of workload #{1} completed in {2}. {3} parsed into {4} lines ({5} records published). "
					+ "Average throughput: {6}/s, {7} lines parsed/s, {8} published records/s.",
					new Object[] {name, processId, MessageUtil.printTime(elapsed), 
							MessageUtil.printDataSize(totalByteCount), execution.getTotalLines(), execution.getTotalPublished(), 
							MessageUtil.printDataSize(throughputBytes), throughputLines, throughputRecords});
		} finally {
			unlockTopics(locks);
		}
		
		return;
	}
	
	/**
	 * Create a parsing context for the given configuration and message channel
	 * 
	 * @param cfg
	 * @param messageChannel
	 * @return
	 */
	protected ParserContext<I> createParserContext(ICSVParserConfiguration cfg, IMessageChannel<IFileInfo<I>, ILineReader> messageChannel) {
		// The context uses the current pool field, so the pool must exist when this is called.
		return new ParserContext<>(this, cfg, threadPool, messageChannel);
	}

	/**
	 * Retrieve all topic locks needed to process workload
	 * 
	 * @return
	 */
	protected List<Lock> getTopicLocks(IParsingWorkload<I> workload) {
		// Collect topic names from workload
		final List<String> topicNames = new ArrayList<>();
		
		// Records one topic name per channel in the workload.
		workload.forEachChannel(new IParsingWorkload.IChannelProcedure<I>() {
			@Override
			public <T extends ICsvDataProvider<I>> boolean process(IMessageChannel<IFileInfo<I>, ILineReader> channel, List<T> files) {
				topicNames.add(channel.getTopic());
				return true;
			}
		});
		
		// No channels means no locking; a single topic needs no sorting.
		if (topicNames.isEmpty()) {
			return Collections.emptyList();
		} else if (topicNames.size() == 1) {
			return Collections.singletonList(topicLocks.get(topicNames.get(0)));
		}
			
		// Sort topic names to acquire lock in a predictable order
		Collections.sort(topicNames);
		
		// Retrieve lock corresponding to each topic (should be non-null)
		final List<Lock> locks = new ArrayList<>(topicNames.size());
		for(final String topicName : topicNames) {
			locks.add(topicLocks.get(topicName));
		}

		return locks;
	}
	
	/**
	 * Acquire locks needed to process workload
	 */
	protected List<Lock> lockTopics(IParsingWorkload<I> workload) {
		final List<Lock> locks = getTopicLocks(workload);
		// An empty workload skips acquisition and returns the empty list unchanged.
		if (locks.isEmpty()) {
			return locks;
		}

		// Acquire locks in order
		QfsConcurrency.acquireLocks(locks);

		return locks;
	}

	/**
	 * Release locks needed to process workload
	 */
	protected void unlockTopics(final List<? extends Lock> locks) {
		QfsConcurrency.releaseLocks(locks);
	}
	
	@Override
	public String toString() {
		// No separator between class name and name, so the default instance prints as
		// [com.selsaren.msg.csv.impl.CSVSourceCSVSource].
		return "[" + getClass().getName() + name + "]";
	}
	
	
}
