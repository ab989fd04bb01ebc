package com.ixdaro.cloud.source.csv.impl;

import com.ixdaro.cloud.entity.ICloudEntityPath;
import com.ixdaro.cloud.msg.csv.ICloudCsvDataProviderFactory;
import com.selsaren.msg.IListenerKey;
import com.selsaren.msg.csv.ICSVParserConfiguration;
import com.selsaren.msg.csv.ICSVTopic;
import com.selsaren.msg.csv.ICsvDataProvider;
import com.selsaren.msg.csv.IFileEvent;
import com.selsaren.msg.csv.IFileListener;
import com.selsaren.msg.csv.impl.FileEvent;
import com.selsaren.util.impl.NamedThreadFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A CSV topic over files of a cloud storage service. Each poll lists the files and compares them
 * with the previous poll: new files are created, files whose last modification time changed are
 * modified, files gone are deleted.
 *
 * @param <E> The type of the entities.
 */
public abstract class ACloudCSVTopic<E> implements ICSVTopic<ICloudEntityPath<E>> {

	private static final Logger LOGGER = Logger.getLogger(ACloudCSVTopic.class.getName());

	/** Name of the topic. */
	protected final String name;

	/** Parser configuration of the files. */
	protected final ICSVParserConfiguration parserConfiguration;

	/** Factory of the data providers of the files. */
	protected final ICloudCsvDataProviderFactory<E> providerFactory;

	/** Delay between two polls when listening, in milliseconds. */
	protected final int pollingDelayInMs;

	/** Last modification time of each file seen by the last poll, by key. */
	protected final Map<String, Instant> lastModified = new HashMap<>();

	/** Data provider of each file seen by the last poll, by key. */
	protected final Map<String, ICsvDataProvider<ICloudEntityPath<E>>> providers = new HashMap<>();

	/** Polls for the listeners, created by the first one. */
	protected ScheduledExecutorService poller = null;

	/**
	 * Constructor.
	 *
	 * @param name Name of the topic.
	 * @param parserConfiguration Parser configuration of the files.
	 * @param providerFactory Factory of the data providers of the files.
	 * @param pollingDelayInMs Delay between two polls when listening, in milliseconds.
	 */
	protected ACloudCSVTopic(
			final String name,
			final ICSVParserConfiguration parserConfiguration,
			final ICloudCsvDataProviderFactory<E> providerFactory,
			final int pollingDelayInMs) {
		this.name = name;
		this.parserConfiguration = parserConfiguration;
		this.providerFactory = providerFactory;
		this.pollingDelayInMs = pollingDelayInMs;
	}

	/**
	 * @return the files of the topic, as they are now
	 */
	protected abstract List<? extends ICloudEntityPath<E>> listEntities();

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public ICSVParserConfiguration getParserConfiguration() {
		return this.parserConfiguration;
	}

	@Override
	public synchronized IFileEvent<ICloudEntityPath<E>> poll() {
		return poll(this.lastModified, this.providers);
	}

	/**
	 * Lists the files and compares them with a record of what was seen, which it updates.
	 *
	 * @param lastModified Last modification time of each file seen, by key.
	 * @param providers Data provider of each file seen, by key.
	 * @return the changes, or null if there are none
	 */
	protected synchronized IFileEvent<ICloudEntityPath<E>> poll(
			final Map<String, Instant> lastModified,
			final Map<String, ICsvDataProvider<ICloudEntityPath<E>>> providers) {
		final List<ICsvDataProvider<ICloudEntityPath<E>>> created = new ArrayList<>();
		final List<ICsvDataProvider<ICloudEntityPath<E>>> modified = new ArrayList<>();
		final Map<String, ICsvDataProvider<ICloudEntityPath<E>>> gone = new HashMap<>(providers);
		for (final ICloudEntityPath<E> entity : this.listEntities()) {
			final String key = entity.getKey();
			final Instant time = entity.getLastModified();
			final Instant previous = lastModified.put(key, time);
			gone.remove(key);
			if (previous == null) {
				final ICsvDataProvider<ICloudEntityPath<E>> provider = this.providerFactory.create(entity);
				providers.put(key, provider);
				created.add(provider);
			} else if (!previous.equals(time)) {
				modified.add(providers.get(key));
			}
		}
		for (final String key : gone.keySet()) {
			lastModified.remove(key);
			providers.remove(key);
		}
		if (created.isEmpty() && modified.isEmpty() && gone.isEmpty()) {
			return null;
		}
		return new FileEvent<>(this, created, modified, new ArrayList<>(gone.values()));
	}

	/**
	 * Polls every {@link #pollingDelayInMs} milliseconds, from now until the topic is closed, and
	 * reports the changes to the listener. The listener has its own record of what it has seen,
	 * starting from what the topic's polls have seen.
	 */
	@Override
	public synchronized IListenerKey listen(final IFileListener<ICloudEntityPath<E>> listener) {
		if (this.poller == null) {
			this.poller = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("topic-" + this.name));
		}
		final Map<String, Instant> seen = new HashMap<>(this.lastModified);
		final Map<String, ICsvDataProvider<ICloudEntityPath<E>>> seenProviders = new HashMap<>(this.providers);
		this.poller.scheduleWithFixedDelay(
				() -> {
					try {
						final IFileEvent<ICloudEntityPath<E>> event = this.poll(seen, seenProviders);
						if (event != null) {
							listener.onEvent(this, event);
						}
					} catch (final RuntimeException e) {
						// Logged so that the next polls still run.
						LOGGER.log(Level.WARNING, "Polling of topic " + this.name + " failed", e);
					}
				},
				0,
				this.pollingDelayInMs,
				TimeUnit.MILLISECONDS);
		return new IListenerKey() {};
	}

	/**
	 * Stops the polls of the listeners.
	 */
	@Override
	public synchronized void close() {
		if (this.poller != null) {
			this.poller.shutdownNow();
			this.poller = null;
		}
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + " " + this.name;
	}

}
