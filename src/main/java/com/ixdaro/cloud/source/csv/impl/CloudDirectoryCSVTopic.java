package com.ixdaro.cloud.source.csv.impl;

import com.ixdaro.cloud.entity.ICloudDirectory;
import com.ixdaro.cloud.entity.ICloudEntityPath;
import com.ixdaro.cloud.msg.csv.ICloudCsvDataProviderFactory;
import com.selsaren.msg.csv.ICSVParserConfiguration;

import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * A CSV topic over the files of a directory of a cloud storage service whose keys match a regex.
 *
 * @param <E> The type of the entities.
 */
public class CloudDirectoryCSVTopic<E> extends ACloudCSVTopic<E> {

	/** The directory. */
	protected final ICloudDirectory<E> directory;

	/** Selects the files of the directory, by key. */
	protected final Pattern regex;

	/**
	 * Constructor.
	 *
	 * @param name Name of the topic.
	 * @param parserConfiguration Parser configuration of the files.
	 * @param providerFactory Factory of the data providers of the files.
	 * @param directory The directory, whose entities must be of type E.
	 * @param regex Selects the files of the directory, by key.
	 * @param pollingDelayInMs Delay between two polls when listening, in milliseconds.
	 */
	@SuppressWarnings("unchecked")
	public CloudDirectoryCSVTopic(
			final String name,
			final ICSVParserConfiguration parserConfiguration,
			final ICloudCsvDataProviderFactory<E> providerFactory,
			final ICloudDirectory<?> directory,
			final String regex,
			final int pollingDelayInMs) {
		super(name, parserConfiguration, providerFactory, pollingDelayInMs);
		this.directory = (ICloudDirectory<E>) directory;
		this.regex = Pattern.compile(regex);
	}

	@Override
	protected List<ICloudEntityPath<E>> listEntities() {
		return this.directory.getEntities().stream()
				.filter(entity -> this.regex.matcher(entity.getKey()).matches())
				.collect(Collectors.toList());
	}

}
