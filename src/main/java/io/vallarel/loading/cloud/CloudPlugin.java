package io.vallarel.loading.cloud;

import com.ixdaro.parquet.IStoreToParquetMapping;
import com.ixdaro.parquet.impl.ParquetParser;
import com.ixdaro.parquet.parsers.IParquetFieldParsers;

/**
 * A plugin giving access to one cloud storage service.
 *
 * @param <C> The type of the client of the service.
 */
public interface CloudPlugin<C> {

	/**
	 * @return the key of the plugin, under which it is registered
	 */
	String getKey();

	/**
	 * @return the client of the service, or null when no credentials are found
	 */
	C client();

	/**
	 * Parses a full path of the service.
	 *
	 * @param fullPath the URL of an object or directory
	 * @param pattern the filter of the files of a directory, null for the default one
	 * @return the path, or null when the URL is not one of this service
	 */
	ACloudPath<?, ?> parsePath(String fullPath, String pattern);

	/**
	 * @return a factory of CSV topics over the service
	 */
	CloudCsvTopicFactory<?> createCsvTopicFactory();

	/**
	 * Sets the encryption data of the paths parsed from now on.
	 *
	 * @param cloudEncryption the encryption data, null for none
	 */
	void setCloudEncryption(CloudEncryption cloudEncryption);

	/**
	 * Parses the Parquet files of a path of this plugin.
	 *
	 * @param cloudPath a directory or a single file
	 * @param parser the parser
	 * @param parsers the field parsers
	 * @param mapping the mapping from the store to the Parquet columns
	 */
	void visitPath(ACloudPath<?, ?> cloudPath, ParquetParser parser, IParquetFieldParsers parsers, IStoreToParquetMapping mapping);

}
