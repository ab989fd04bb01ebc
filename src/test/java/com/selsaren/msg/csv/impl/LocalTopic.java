/*
 * A directory-backed topic. poll lists the directory in sorted order and compares each file's
 * modification time with the last one seen, returning created and modified files or null when
 * nothing changed. listen runs poll on a single scheduler thread at a fixed delay and passes
 * non-null events to the listener until close stops the scheduler.
 */
package com.selsaren.msg.csv.impl;

import com.selsaren.msg.IListenerKey;
import com.selsaren.msg.csv.ICSVParserConfiguration;
import com.selsaren.msg.csv.ICSVTopic;
import com.selsaren.msg.csv.ICsvDataProvider;
import com.selsaren.msg.csv.IFileEvent;
import com.selsaren.msg.csv.IFileInfo;
import com.selsaren.msg.csv.IFileListener;
import com.selsaren.util.impl.NamedThreadFactory;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * A topic over the files of a local directory, as a caller of the CSV source would write one.
 */
public class LocalTopic implements ICSVTopic<Path> {

	final String name;
	final ICSVParserConfiguration cfg;
	final Path dir;
	final long pollingDelayMs;
	/**
	 * Last seen modification time by path; poll is synchronized, so scheduled and direct polls do
	 * not update it at the same time.
	 */
	final Map<Path, FileTime> seen = new HashMap<>();
	final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("local-topic"));

	public LocalTopic(String name, ICSVParserConfiguration cfg, Path dir, long pollingDelayMs) {
		this.name = name;
		this.cfg = cfg;
		this.dir = dir;
		this.pollingDelayMs = pollingDelayMs;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public ICSVParserConfiguration getParserConfiguration() {
		return cfg;
	}

	@Override
	public synchronized IFileEvent<Path> poll() {
		final List<LocalFile> created = new ArrayList<>();
		final List<LocalFile> modified = new ArrayList<>();
		// Sorting makes the file order of an event follow path order, so a.csv comes before b.csv.
		try (Stream<Path> files = Files.list(dir).sorted()) {
			for (Path path : (Iterable<Path>) files::iterator) {
				final FileTime time = Files.getLastModifiedTime(path);
				// A null previous time means the file is new; a different time means it changed.
				// An equal time adds the file to neither list.
				final FileTime before = seen.put(path, time);
				if (before == null) {
					created.add(new LocalFile(dir, path));
				} else if (!before.equals(time)) {
					modified.add(new LocalFile(dir, path));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// A null result means nothing to report; the event carries both lists and null for its
		// last argument.
		return created.isEmpty() && modified.isEmpty() ? null : new FileEvent<>(this, created, modified, null);
	}

	@Override
	public IListenerKey listen(IFileListener<Path> listener) {
		// The first poll runs one delay after listen, then one delay after each poll ends; a
		// failing poll stops later runs of this task.
		scheduler.scheduleWithFixedDelay(() -> {
			final IFileEvent<Path> event = poll();
			if (event != null) {
				listener.onEvent(this, event);
			}
		}, pollingDelayMs, pollingDelayMs, TimeUnit.MILLISECONDS);
		// The returned key has no state of its own.
		return new IListenerKey() {};
	}

	@Override
	public void close() {
		// Stops the polling thread, interrupting a poll in progress.
		scheduler.shutdownNow();
	}

	/** A local file, named relative to the topic directory; its type is told by its extension. */
	public static class LocalFile implements ICsvDataProvider<Path>, IFileInfo<Path> {

		/**
		 * Topic directory, used only to make the full name relative.
		 */
		final Path dir;
		final Path path;

		public LocalFile(Path dir, Path path) {
			this.dir = dir;
			this.path = path;
		}

		@Override
		public IFileInfo<Path> getFileInfo() {
			return this;
		}

		@Override
		public ReadableByteChannel openReadableByteChannel() throws IOException {
			return FileChannel.open(path);
		}

		@Override
		public Path getIdentifier() {
			return path;
		}

		@Override
		public String getFullName() {
			// The name is relative to the topic directory, as "x.zip" or "e.csv".
			return dir.relativize(path).toString();
		}

		@Override
		public FileType getFileType() {
			final String n = path.toString();
			// The type follows the extension: .zip, .tgz and .gz are archives, and any other name
			// is read as flat text.
			return n.endsWith(".zip") ? FileType.ZIP : n.endsWith(".tgz") ? FileType.TGZ : n.endsWith(".gz") ? FileType.GZIP : FileType.FLAT;
		}

		@Override
		public String toString() {
			// Printing the full name lets a list of files compare as "[x1.csv, x2.csv]".
			return getFullName();
		}

	}

}
