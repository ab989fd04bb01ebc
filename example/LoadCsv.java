import com.azure.storage.blob.BlobContainerClient;
import com.azure.storage.blob.BlobServiceClient;
import com.ixdaro.cloud.entity.ICloudEntityPath;
import com.selsaren.msg.IMessage;
import com.selsaren.msg.IMessageChannel;
import com.selsaren.msg.csv.ICSVTopic;
import com.selsaren.msg.csv.IFileInfo;
import com.selsaren.msg.csv.ILineReader;
import com.selsaren.msg.csv.impl.CSVSource;
import com.selsaren.util.impl.QfsProperties;

import io.vallarel.loading.VallarelDataSourcesRegistry;
import io.vallarel.loading.azure.AzurePlugin;
import io.vallarel.loading.azure.auth.SystemPropertiesCredentialsProvider;
import io.vallarel.loading.azure.auth.VallarelAzureCredentialsProviderChain;
import io.vallarel.loading.cloud.ACloudPath;
import io.vallarel.loading.cloud.CloudCsvTopicFactory;
import io.vallarel.loading.cloud.CloudPlugin;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

/**
 * Example: uploads the CSV files named on the command line to Azure Blob Storage (Azurite, the
 * local emulator), then loads them back through the library into a channel that prints every
 * record with its file and line index.
 *
 * <p>Run it inside scripts/with-azurite.sh, as the README says.
 */
public class LoadCsv {

	/** The connection string of the local emulator. */
	private static final String CONNECTION_STRING = "UseDevelopmentStorage=true";

	/** The container the files are uploaded into. */
	private static final String CONTAINER = "example";

	/** The folder of the container the files are uploaded into. */
	private static final String FOLDER = "data/";

	/** The name of the CSV topic. */
	private static final String TOPIC = "example";

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("Usage: java -cp <classpath> example/LoadCsv.java <file.csv>...");
			System.exit(1);
		}
		// The host's part: point the library at the emulator and upload the files.
		System.setProperty(SystemPropertiesCredentialsProvider.CONNECTION_STRING_PROPERTY, CONNECTION_STRING);
		VallarelAzureCredentialsProviderChain.getInstance().refresh();
		AzurePlugin.init();
		final CloudPlugin<?> plugin = VallarelDataSourcesRegistry.getCloudPlugin(AzurePlugin.KEY);
		final BlobContainerClient container = ((BlobServiceClient) plugin.client()).getBlobContainerClient(CONTAINER);
		container.createIfNotExists();
		for (String file : args) {
			final Path path = Path.of(file);
			container.getBlobClient(FOLDER + path.getFileName()).uploadFromFile(path.toString(), true);
		}

		// The caller's part: a directory topic over the folder, read by a CSV source.
		final ACloudPath<?, ?> folder = plugin.parsePath(
				"https://devstoreaccount1.blob.core.windows.net/" + CONTAINER + "/" + FOLDER, null);
		load(plugin.createCsvTopicFactory(), folder);
	}

	private static <E> void load(CloudCsvTopicFactory<E> factory, ACloudPath<?, ?> folder) throws Exception {
		final CSVSource<ICloudEntityPath<E>> source = new CSVSource<>("example");
		source.configure(QfsProperties.toProps("parserThreads", "2"));
		final ICSVTopic<ICloudEntityPath<E>> topic = factory.createDirectoryTopic(
				TOPIC, source.createParserConfiguration(List.of("id", "name", "comment"), 1), 1000, folder, ".*\\.csv");
		source.addTopic(topic);
		try {
			source.fetch(List.of(new PrintingChannel<>()));
		} finally {
			source.close();
		}
	}

	/** A channel whose messages print each record, and a line when a file completes. */
	private static class PrintingChannel<I> implements IMessageChannel<IFileInfo<I>, ILineReader> {

		@Override
		public String getTopic() {
			return TOPIC;
		}

		@Override
		public <T extends IFileInfo<I>> IMessage<T, ILineReader> newMessage(T header) {
			return new IMessage<>() {

				@Override
				public void onStarted() {}

				@Override
				public void append(ILineReader line) {
					final String text = header.getFullName() + " line " + line.getLineIndex() + ": "
							+ Arrays.toString(line.readAll());
					System.out.println(text);
				}

				@Override
				public void onError(Throwable t) {
					System.err.println(header.getFullName() + " failed: " + t);
				}

				@Override
				public void onCompleted() {
					System.out.println(header.getFullName() + " completed");
				}
			};
		}

	}

}
