package com.ixdaro.parquet.impl;

import com.ixdaro.cloud.entity.ICloudDirectory;
import com.ixdaro.cloud.entity.ICloudEntityPath;
import com.ixdaro.cloud.fetch.impl.AConcurrentlyFetchingChannel;
import com.ixdaro.parquet.IStoreToParquetMapping;
import com.ixdaro.parquet.parsers.IParquetFieldParsers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.function.Function;

/**
 * Stand-in for the parser of Parquet files into a store, part of a Parquet-to-store loader outside
 * this library (there is no store here). It decodes nothing: it reads each entity to its end
 * through a channel from the given factory.
 */
public class ParquetParser {

	/**
	 * Reads every entity of a directory, one after the other.
	 *
	 * @param directory the directory
	 * @param channelFactory the factory of the channels over the entities
	 * @param parsers the field parsers
	 * @param mapping the mapping from the store to the Parquet columns
	 */
	public <E> void parse(
			final ICloudDirectory<E> directory,
			final Function<ICloudEntityPath<E>, AConcurrentlyFetchingChannel<E>> channelFactory,
			final IParquetFieldParsers parsers,
			final IStoreToParquetMapping mapping) {
		for (final ICloudEntityPath<E> entity : directory.getEntities()) {
			this.parseInOneThread(entity, channelFactory, parsers, mapping);
		}
	}

	/**
	 * Reads one entity to its end.
	 *
	 * @param entity the entity
	 * @param channelFactory the factory of the channel over the entity
	 * @param parsers the field parsers
	 * @param mapping the mapping from the store to the Parquet columns
	 */
	public <E> void parseInOneThread(
			final ICloudEntityPath<E> entity,
			final Function<ICloudEntityPath<E>, AConcurrentlyFetchingChannel<E>> channelFactory,
			final IParquetFieldParsers parsers,
			final IStoreToParquetMapping mapping) {
		final ByteBuffer buffer = ByteBuffer.allocate(64 * 1024);
		try (AConcurrentlyFetchingChannel<E> channel = channelFactory.apply(entity)) {
			while (channel.read(buffer) >= 0) {
				buffer.clear();
			}
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
	}

}
