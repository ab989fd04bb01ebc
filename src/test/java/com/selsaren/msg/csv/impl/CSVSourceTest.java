/*
 * Exercises the CSV source end to end over a temporary directory read by a polling LocalTopic,
 * with Collector channels recording what arrives. It covers fetch of new files for one or more
 * channels, archive entries as separate messages, and listening for files added later. It also
 * covers workloads sorted by file identifier, configuration from properties, failure reporting
 * after shutdown, and parser configuration defaults. Each source is closed by try-with-resources.
 */
package com.selsaren.msg.csv.impl;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.selsaren.msg.csv.ICSVParserConfiguration;
import com.selsaren.msg.csv.IFileInfo;
import com.selsaren.msg.csv.IParsingInfo;
import com.selsaren.msg.csv.IParsingWorkload;
import com.selsaren.msg.csv.impl.LocalTopic.LocalFile;
import com.syvirel.fwk.ordering.IComparator;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The class-level timeout applies to each test, so a parse that never completes fails instead of
 * hanging.
 */
@Timeout(30)
class CSVSourceTest {

	@TempDir
	Path dir;

	/** Writes a file through a move, so that a polling topic never sees it half written. */
	static void write(Path file, String content) throws IOException {
		// The temporary file goes to the parent of the topic directory, so the directory listing
		// never shows it. ATOMIC_MOVE then makes the file appear whole.
		final Path tmp = Files.writeString(file.resolveSibling("../" + file.getFileName() + ".tmp").normalize(), content);
		Files.move(tmp, file, StandardCopyOption.ATOMIC_MOVE);
	}

	/**
	 * The source gets one topic that reads dir, polled every 20 ms when listening, with the three
	 * columns id, name and qty and the given number of header lines skipped.
	 */
	CSVSource<Path> source(String topic, int linesToSkip) {
		final CSVSource<Path> src = new CSVSource<>();
		src.addTopic(new LocalTopic(topic, src.createParserConfiguration(List.of("id", "name", "qty"), linesToSkip), dir, 20));
		return src;
	}

	@Test
	void fetchParsesTheNewFilesOfATopicIntoEachOfItsChannels() throws Exception {
		write(dir.resolve("a.csv"), "id,name,qty\n1,apple,3\n2,\"pear, green\",4\n");
		try (CSVSource<Path> src = source("fruits", 1)) {
			final Collector c1 = new Collector("fruits");
			final Collector c2 = new Collector("fruits");
			// Both channels have the topic's name, so each receives every record of a.csv.
			src.fetch(List.of(c1, c2));
			final List<String> expected = List.of("a.csv:1 [1, apple, 3]", "a.csv:2 [2, pear, green, 4]");
			assertEquals(expected, c1.records());
			assertEquals(expected, c2.records());
			assertEquals(List.of("started a.csv", "completed a.csv"), c1.events);

			// Nothing new: nothing delivered.
			src.fetch(List.of(c1));
			// The topic's map of seen modification times reports no change, so no message is
			// started and the two events stay.
			assertEquals(2, c1.events.size());

			// An unknown topic throws before the new file of the known topic is parsed.
			write(dir.resolve("b.csv"), "id,name,qty\n3,fig,1\n");
			// The channel with topic "zz" is rejected with IllegalArgumentException; c1 gets no
			// event, so b.csv was not parsed first.
			assertThrows(IllegalArgumentException.class, () -> src.fetch(List.of(c1, new Collector("zz"))));
			assertEquals(2, c1.events.size());
		}
	}

	@Test
	void archivesGiveOneMessagePerFileEntry() throws Exception {
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(dir.resolve("x.zip")))) {
			// The directory entry carries no data; the asserts below expect no message for it.
			zip.putNextEntry(new ZipEntry("dir/"));
			zip.putNextEntry(new ZipEntry("dir/c1.csv"));
			zip.write("1,c1,1\n".getBytes(UTF_8));
			zip.putNextEntry(new ZipEntry("c2.csv"));
			zip.write("2,c2,2\n".getBytes(UTF_8));
		}
		try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GZIPOutputStream(Files.newOutputStream(dir.resolve("y.tgz"))))) {
			tar.putArchiveEntry(new TarArchiveEntry("d/"));
			// A tar entry must be closed before the next one starts.
			tar.closeArchiveEntry();
			for (String name : List.of("d/t1.csv", "t2.csv")) {
				final byte[] data = ("3," + name + ",3\n").getBytes(UTF_8);
				final TarArchiveEntry entry = new TarArchiveEntry(name);
				// The size must be set before writing, since the tar header records it ahead of
				// the data.
				entry.setSize(data.length);
				tar.putArchiveEntry(entry);
				tar.write(data);
				tar.closeArchiveEntry();
			}
		}
		try (OutputStream gz = new GZIPOutputStream(Files.newOutputStream(dir.resolve("z.gz")))) {
			gz.write("4,z,4\n".getBytes(UTF_8));
		}
		try (CSVSource<Path> src = source("t", 0)) {
			final Collector c = new Collector("t");
			src.fetch(List.of(c));
			// Names are "archive/entry" for archive contents and the plain file name for z.gz; the
			// Collector orders them by name, then by line.
			assertEquals(List.of("x.zip/c2.csv:0 [2, c2, 2]", "x.zip/dir/c1.csv:0 [1, c1, 1]", "y.tgz/d/t1.csv:0 [3, d/t1.csv, 3]",
					"y.tgz/t2.csv:0 [3, t2.csv, 3]", "z.gz:0 [4, z, 4]"), c.records());
			// Five file messages, each with started and completed, make 10 events; directory
			// entries add none.
			assertEquals(10, c.events.size());
			assertTrue(c.events.stream().noneMatch(e -> e.startsWith("error")), c.events::toString);
		}
	}

	@Test
	void listenParsesFilesAddedLater() throws Exception {
		try (CSVSource<Path> src = source("t", 1)) {
			final Collector c = new Collector("t");
			// Listening starts before e.csv exists, so the record can only come from a later poll.
			src.listen(c);
			write(dir.resolve("e.csv"), "id,name,qty\n40,late,9\n");
			// Blocks until one message completes or fails after 10 seconds.
			c.awaitCompleted(1);
			assertEquals(List.of("e.csv:1 [40, late, 9]"), c.records());
		}
	}

	@Test
	void processParsesAWorkloadSortedByFileIdentifier() throws Exception {
		write(dir.resolve("x1.csv"), "1,one,1\n");
		write(dir.resolve("x2.csv"), "2,two,2\n");
		try (CSVSource<Path> src = source("t", 0)) {
			// Without a file identifier comparator, newWorkload throws.
			assertThrows(IxdaRoRuntimeException.class, src::newWorkload);
			src.setFileIdentifierComparator(new IComparator<Path>() {
				private static final long serialVersionUID = 1L;

				@Override
				public String getType() {
					return "path";
				}

				@Override
				public int compare(Path p1, Path p2) {
					return p1.compareTo(p2);
				}
			});
			src.createThreadPoolIfNotExists();
			final IParsingWorkload<Path> workload = src.newWorkload();
			// A mutable list in reverse order, x2 then x1, so the in-place sort done by process
			// can be seen at the assertion that follows.
			final List<LocalFile> files = new ArrayList<>(List.of(new LocalFile(dir, dir.resolve("x2.csv")), new LocalFile(dir, dir.resolve("x1.csv"))));
			final Collector c = new Collector("t");
			workload.addWorkLoad(c, files);
			src.process(workload);
			assertEquals("[x1.csv, x2.csv]", files.toString());
			// x1.csv starts first, following the comparator's order.
			assertEquals("started x1.csv", c.events.get(0));
			assertEquals(List.of("x1.csv:0 [1, one, 1]", "x2.csv:0 [2, two, 2]"), c.records());
		}
	}

	@Test
	void configureTakesPropertiesAndSynchronousModeCompletes() throws Exception {
		write(dir.resolve("s.csv"), "5,sync,5\n");
		try (CSVSource<Path> src = source("t", 0)) {
			// A null Properties leaves the defaults, read back as buffer size 64 and asynchronous
			// mode.
			src.configure(null);
			assertEquals(64, src.getConfiguration().getProperty("BUFFERSIZE"));
			assertEquals(false, src.getConfiguration().getProperty("synchronousMode"));
			final Properties props = new Properties();
			// put stores an Integer instead of a String, and configure rejects it with
			// IllegalArgumentException.
			props.put("bufferSize", 5);
			assertThrows(IllegalArgumentException.class, () -> src.configure(props));
			props.setProperty("bufferSize", "1");
			props.setProperty("parserThreads", "3");
			props.setProperty("synchronousMode", "true");
			src.configure(props);
			assertEquals(1, src.getConfiguration().getBufferSize());
			assertEquals(3, src.getConfiguration().getParserThreads());
			final Collector c = new Collector("t");
			// In synchronous mode, fetch returns after the file is completed, so the asserts need
			// no wait.
			src.fetch(List.of(c));
			assertEquals(List.of("s.csv:0 [5, sync, 5]"), c.records());
			assertEquals(List.of("started s.csv", "completed s.csv"), c.events);
		}
	}

	@Test
	void aFailureOfTheLastTaskAfterShutdownIsInTheStoppedParsingInfo() throws Exception {
		try (CSVSource<Path> src = new CSVSource<>()) {
			final List<IParsingInfo> stopped = new ArrayList<>();
			final Collector c = new Collector("t");
			// The anonymous subclass only records each parsing info passed when parsing stops.
			final ParserContext<Path> context = new ParserContext<>(src, src.createParserConfiguration(List.of("v")), null, c) {
				@Override
				public void notifyParsingStopped(IFileInfo<Path> info, IParsingInfo parsingInfo) {
					stopped.add(parsingInfo);
				}
			};
			final LocalFile file = new LocalFile(dir, dir.resolve("f.csv"));
			final PublicationQueue<Path> queue = new PublicationQueue<>(context, file, "t");
			// One parser task is registered before shutdown, so the queue stops only after that
			// task reports back; its failure must still reach the stopped parsing info.
			queue.registerParserTask();
			queue.shutdown();
			final IOException failure = new IOException("x");
			// f.csv is never created, since the failure is passed in by hand and nothing reads the
			// file.
			queue.notifyParserFailure(failure, c.newMessage(file));
			assertEquals(List.of(failure), ((ParsingInfo) stopped.get(0)).exceptions);
			// The channel sees only the error, with no started or completed event.
			assertEquals(List.of("error f.csv"), c.events);
		}
	}

	@Test
	void parserConfigurationsAndColumnsMapping() throws Exception {
		try (CSVSource<Path> src = new CSVSource<>()) {
			// A configuration built from names alone uses the default charset, a comma separator,
			// quote processing and no skipped lines.
			final ICSVParserConfiguration cfg = src.createParserConfiguration(List.of("v"));
			assertEquals(Charset.defaultCharset(), cfg.getCharset());
			assertEquals(',', cfg.getSeparator());
			assertEquals(1, cfg.getColumnCount());
			assertTrue(cfg.getProcessQuotes());
			assertEquals(0, cfg.getNumberSkippedLines());
			// Mapping by column index gives one column per entry, here 2, and takes the skip count
			// as given.
			final ICSVParserConfiguration byIndex = src.createParserConfiguration(Map.of(0, "a", 1, "b"), 2);
			assertEquals(2, byIndex.getColumnCount());
			assertEquals(2, byIndex.getNumberSkippedLines());
			src.addTopic(new LocalTopic("m", cfg, dir, 20));
			// The mapping of a topic built from names is index 0 to "v"; an unknown topic gives
			// null.
			assertEquals(Map.of(0, "v"), src.getColumnsMapping("m"));
			assertNull(src.getColumnsMapping("zz"));
		}
	}

}
