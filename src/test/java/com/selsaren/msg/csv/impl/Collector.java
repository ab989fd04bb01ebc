/*
 * A channel that parser threads write to at the same time. Each appended line is stored under
 * "file:line", and each start, error and completion is added to an event list in arrival order.
 * Completions also release a semaphore that awaitCompleted waits on, so a test can block until
 * listening has parsed a given number of files.
 */
package com.selsaren.msg.csv.impl;

import com.selsaren.msg.IMessage;
import com.selsaren.msg.IMessageChannel;
import com.selsaren.msg.csv.IFileInfo;
import com.selsaren.msg.csv.ILineReader;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A destination channel keeping what it receives: the records by "file:line", and the start,
 * error and completion of each message in order.
 */
public class Collector implements IMessageChannel<IFileInfo<Path>, ILineReader> {

	final String topic;
	/**
	 * Keys are split at their last colon and ordered by name, then numerically by line, so
	 * "a.csv:10" follows "a.csv:2". A concurrent map is used because parser threads add records at
	 * the same time.
	 */
	final Map<String, String> records = new ConcurrentSkipListMap<>(Comparator.comparing((String k) -> k.substring(0, k.lastIndexOf(':')))
			.thenComparingLong(k -> Long.parseLong(k.substring(k.lastIndexOf(':') + 1))));
	/**
	 * Counts every append, including one that replaces a record already kept under the same key; a
	 * count above the record count shows a line delivered twice.
	 */
	final AtomicInteger appended = new AtomicInteger();
	final List<String> events = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Starts with no permits; each completion adds one.
	 */
	final Semaphore completed = new Semaphore(0);

	public Collector(String topic) {
		this.topic = topic;
	}

	@Override
	public String getTopic() {
		return topic;
	}

	/** @return the records as "file:line [fields]", by file and line */
	public List<String> records() {
		final List<String> list = new ArrayList<>();
		records.forEach((k, v) -> list.add(k + " " + v));
		return list;
	}

	/** Waits for the given number of completed messages, 10 seconds at most. */
	public void awaitCompleted(int count) throws InterruptedException {
		// Needs count permits at once; fewer within 10 seconds fails with the events seen so far.
		if (!completed.tryAcquire(count, 10, TimeUnit.SECONDS)) {
			throw new AssertionError("Not completed: " + events);
		}
	}

	@Override
	public <T extends IFileInfo<Path>> IMessage<T, ILineReader> newMessage(T header) {
		// The name is read once per message and used for all its records and events.
		final String name = header.getFullName();
		return new IMessage<T, ILineReader>() {

			@Override
			public void onStarted() {
				events.add("started " + name);
			}

			@Override
			public void append(ILineReader content) {
				appended.incrementAndGet();
				// The record key uses the reader's line index, and the value is the bracketed list
				// of all fields read from the line.
				records.put(name + ":" + content.getLineIndex(), Arrays.toString(content.readAll()));
			}

			@Override
			public void onError(Throwable t) {
				events.add("error " + name);
			}

			@Override
			public void onCompleted() {
				events.add("completed " + name);
				completed.release();
			}
		};
	}

}
