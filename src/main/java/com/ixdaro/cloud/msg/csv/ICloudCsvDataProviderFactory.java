package com.ixdaro.cloud.msg.csv;

import com.ixdaro.cloud.entity.ICloudEntityPath;
import com.selsaren.msg.csv.ICsvDataProvider;

/**
 * Creates the data providers of the CSV files stored in a cloud storage service.
 *
 * @param <E> The type of the entities.
 */
public interface ICloudCsvDataProviderFactory<E> {

	/**
	 * @param path the path of a CSV file
	 * @return a data provider reading the file
	 */
	ICsvDataProvider<ICloudEntityPath<E>> create(ICloudEntityPath<E> path);

}
