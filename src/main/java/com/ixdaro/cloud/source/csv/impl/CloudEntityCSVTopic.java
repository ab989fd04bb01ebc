package com.ixdaro.cloud.source.csv.impl;

import com.ixdaro.cloud.entity.ICloudEntityPath;
import com.ixdaro.cloud.msg.csv.ICloudCsvDataProviderFactory;
import com.selsaren.msg.csv.ICSVParserConfiguration;

import java.util.List;

/**
 * A CSV topic over one file of a cloud storage service.
 *
 * @param <E> The type of the entity.
 */
public class CloudEntityCSVTopic<E> extends ACloudCSVTopic<E> {

	/** The file. */
	protected final ICloudEntityPath<E> path;

	/**
	 * Constructor.
	 *
	 * @param name Name of the topic.
	 * @param parserConfiguration Parser configuration of the file.
	 * @param providerFactory Factory of the data provider of the file.
	 * @param path The file, whose entities must be of type E.
	 * @param pollingDelayInMs Delay between two polls when listening, in milliseconds.
	 */
	@SuppressWarnings("unchecked")
	public CloudEntityCSVTopic(
			final String name,
			final ICSVParserConfiguration parserConfiguration,
			final ICloudCsvDataProviderFactory<E> providerFactory,
			final ICloudEntityPath<?> path,
			final int pollingDelayInMs) {
		super(name, parserConfiguration, providerFactory, pollingDelayInMs);
		this.path = (ICloudEntityPath<E>) path;
	}

	@Override
	protected List<ICloudEntityPath<E>> listEntities() {
		return this.path.exists() ? List.of(this.path) : List.of();
	}

}
