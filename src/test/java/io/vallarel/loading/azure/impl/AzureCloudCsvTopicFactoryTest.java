/*
 * Runs the Azure CSV topic factory against blobs in a local Azurite container. It checks that a
 * single-file topic and a directory topic deliver each data row, skip names their regex rejects,
 * and report later uploads and deletions. Rows flow from CSVSource.fetch or listen into the
 * Channel messages, and the assertions drain them with take. The completed semaphore lets the
 * listener checks wait until a file has finished.
 */
package io.vallarel.loading.azure.impl;

import static io.vallarel.loading.azure.AzuriteFixture.parse;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.azure.storage.blob.BlobContainerClient;
import com.azure.storage.blob.specialized.BlobClientBase;
import com.ixdaro.cloud.entity.ICloudEntityPath;
import com.selsaren.msg.IMessage;
import com.selsaren.msg.IMessageChannel;
import com.selsaren.msg.csv.ICSVParserConfiguration;
import com.selsaren.msg.csv.ICSVTopic;
import com.selsaren.msg.csv.IFileInfo;
import com.selsaren.msg.csv.ILineReader;
import com.selsaren.msg.csv.impl.CSVSource;

import io.vallarel.loading.VallarelDataSourcesRegistry;
import io.vallarel.loading.azure.AzurePlugin;
import io.vallarel.loading.azure.AzuriteFixture;
import io.vallarel.loading.cloud.CloudCsvTopicFactory;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class AzureCloudCsvTopicFactoryTest {

	/** Keeps the records it receives as "file [fields]"; counts the completed files. */
	private static class Channel implements IMessageChannel<IFileInfo<ICloudEntityPath<BlobClientBase>>, ILineReader> {

		private final String topic;
		/**
		 * A sorted set, so take returns entries in string order whatever order the files are read
		 * in, and a row seen twice appears once; it is concurrent because listeners append from
		 * other threads.
		 */
		private final Set<String> records = new ConcurrentSkipListSet<>();
		/**
		 * Released once per finished file; it starts at zero, so tryAcquire blocks until a message
		 * completes.
		 */
		private final Semaphore completed = new Semaphore(0);

		private Channel(final String topic) {
			this.topic = topic;
		}

		@Override
		public String getTopic() {
			return this.topic;
		}

		@Override
		public <T extends IFileInfo<ICloudEntityPath<BlobClientBase>>> IMessage<T, ILineReader> newMessage(final T header) {
			return new IMessage<T, ILineReader>() {
				@Override
				public void onStarted() {}

				@Override
				public void append(final ILineReader content) {
					// Builds entries such as "topics/data/a.csv [2, a]" from the blob's full name
					// and the row's fields.
					Channel.this.records.add(header.getFullName() + " " + Arrays.toString(content.readAll()));
				}

				@Override
				public void onError(final Throwable t) {}

				@Override
				public void onCompleted() {
					Channel.this.completed.release();
				}
			};
		}

		private List<String> take() {
			// Clearing after the copy means each assertion sees only what arrived since the
			// previous take.
			final List<String> taken = List.copyOf(this.records);
			this.records.clear();
			return taken;
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	void topicsDeliverEveryRecordAndReportChanges() throws Exception {
		final BlobContainerClient container = AzuriteFixture.container(
				"topics",
				"single.csv", "id,name\n1,single\n",
				"data/a.csv", "id,name\n2,a\n3,aa\n",
				"data/sub/b.csv", "id,name\n4,b\n",
				"data/notes.txt", "not a record");
		// Gzipped, yet its row is expected as "[7, d]", so its content must be decompressed; the
		// name still matches the directory regex through the optional .gz suffix.
		AzuriteFixture.upload(container, "data/sub/d.csv.gz", AzuriteFixture.gzip("id,name\n7,d\n"));
		final CloudCsvTopicFactory<BlobClientBase> factory =
				(CloudCsvTopicFactory<BlobClientBase>) VallarelDataSourcesRegistry.getCloudPlugin(AzurePlugin.KEY).createCsvTopicFactory();
		final Channel single = new Channel("single");
		final Channel directory = new Channel("directory");
		try (CSVSource<ICloudEntityPath<BlobClientBase>> source = new CSVSource<>()) {
			final ICSVParserConfiguration conf = source.createParserConfiguration(List.of("id", "name"), 1);
			source.addTopic(factory.createTopic("single", conf, 50, parse("topics/single.csv", null)));
			final ICSVTopic<ICloudEntityPath<BlobClientBase>> directoryTopic =
					factory.createDirectoryTopic("directory", conf, 50, parse("topics/data/", null), ".*\\.csv(\\.gz)?");
			source.addTopic(directoryTopic);

			source.fetch(List.of(single, directory));
			assertEquals(List.of("topics/single.csv [1, single]"), single.take());
			assertEquals(
					List.of(
							"topics/data/a.csv [2, a]",
							"topics/data/a.csv [3, aa]",
							"topics/data/sub/b.csv [4, b]",
							"topics/data/sub/d.csv.gz [7, d]"),
					directory.take());
			source.fetch(List.of(single, directory));
			// Nothing changed since the first fetch, so a second fetch delivers no row.
			assertEquals(List.of(), single.take());

			// Moves to a later second so the re-uploaded blobs carry a newer modification time
			// than the one already seen.
			AzuriteFixture.nextSecond();
			AzuriteFixture.upload(container, "single.csv", "id,name\n5,changed\n".getBytes(StandardCharsets.UTF_8));
			AzuriteFixture.upload(container, "data/c.csv", "id,name\n6,c\n".getBytes(StandardCharsets.UTF_8));
			// Only single is fetched here, leaving c.csv for the listeners below.
			source.fetch(List.of(single));
			assertEquals(List.of("topics/single.csv [5, changed]"), single.take());
			// Two listeners on one topic: each sees every change, with its own record of what it saw.
			final Channel other = new Channel("directory");
			// The first fetch released one permit per finished file; draining them makes
			// tryAcquire wait for the file the listener reads.
			directory.completed.drainPermits();
			source.listen(directory);
			source.listen(other);
			for (Channel channel : List.of(directory, other)) {
				assertTrue(channel.completed.tryAcquire(10, TimeUnit.SECONDS));
				assertEquals(List.of("topics/data/c.csv [6, c]"), channel.take());
			}
			AzuriteFixture.upload(container, "data/e.csv", "id,name\n8,e\n".getBytes(StandardCharsets.UTF_8));
			for (Channel channel : List.of(directory, other)) {
				assertTrue(channel.completed.tryAcquire(10, TimeUnit.SECONDS));
				assertEquals(List.of("topics/data/e.csv [8, e]"), channel.take());
			}

			directoryTopic.close();
			container.getBlobClient("data/a.csv").delete();
			// Only a.csv was removed since the last delivery, so the poll reports one deleted
			// entry.
			assertEquals(1, directoryTopic.poll().deleted().size());
		}
	}

}
