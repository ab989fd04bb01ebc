package io.vallarel.loading.cloud;

import com.ixdaro.cloud.entity.ICloudEntityPath;
import com.selsaren.msg.csv.ICSVParserConfiguration;
import com.selsaren.msg.csv.ICSVTopic;

/**
 * Creates CSV topics over the files of a cloud storage service.
 *
 * @param <E> The type of the entities of the service.
 */
public interface CloudCsvTopicFactory<E> {

	/**
	 * @return the key of the plugin of the service
	 */
	String getKey();

	/**
	 * Creates a topic over one file.
	 *
	 * @param topic the name of the topic
	 * @param parserConf the parser configuration of the file
	 * @param pollingDelayInMs the delay between two polls of the file when listening
	 * @param cloudPath the path of the file
	 * @return the topic
	 */
	ICSVTopic<ICloudEntityPath<E>> createTopic(
			String topic, ICSVParserConfiguration parserConf, int pollingDelayInMs, ACloudPath<?, ?> cloudPath);

	/**
	 * Creates a topic over the files of a directory.
	 *
	 * @param topic the name of the topic
	 * @param parserConf the parser configuration of the files
	 * @param pollingDelayInMs the delay between two polls of the directory when listening
	 * @param cloudPath the path of the directory
	 * @param regex the regex selecting the files, by key
	 * @return the topic
	 */
	ICSVTopic<ICloudEntityPath<E>> createDirectoryTopic(
			String topic, ICSVParserConfiguration parserConf, int pollingDelayInMs, ACloudPath<?, ?> cloudPath, String regex);

}
