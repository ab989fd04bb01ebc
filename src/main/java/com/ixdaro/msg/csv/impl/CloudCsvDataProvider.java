package com.ixdaro.msg.csv.impl;

import com.ixdaro.cloud.entity.ICloudEntityPath;
import com.ixdaro.cloud.fetch.impl.AConcurrentlyFetchingChannel;
import com.ixdaro.cloud.fetch.impl.CloudFetchingConfig;
import com.selsaren.msg.csv.ICsvDataProvider;
import com.selsaren.msg.csv.IFileInfo;
import com.syvirel.fwk.types.impl.Factory;

import java.io.IOException;
import java.nio.channels.ReadableByteChannel;

/**
 * Generic {@link ICsvDataProvider} based on {@link AConcurrentlyFetchingChannel}.
 *
 * @param <E> The type of entity.
 */
public class CloudCsvDataProvider<E> implements ICsvDataProvider<ICloudEntityPath<E>> {

  /** The configuration of the fetching process. */
  protected final CloudFetchingConfig config;

  /** The path of the entity in its cloud service. */
  protected final ICloudEntityPath<E> path;

  /** The information about the file of entities. */
  protected final IFileInfo<ICloudEntityPath<E>> info;

  /** The factory for the {@link AConcurrentlyFetchingChannel}. */
  protected final Factory<? extends AConcurrentlyFetchingChannel<E>> factory;

  /**
   * Constructor.
   *
   * @param channelClass The class implementing the channel.
   * @param path The path of the entity in its cloud service.
   * @param config The configuration of the fetching process.
   */
  public CloudCsvDataProvider(
      final Class<? extends AConcurrentlyFetchingChannel<E>> channelClass,
      final ICloudEntityPath<E> path,
      final CloudFetchingConfig config) {
    // Built once per provider and reused by every openReadableByteChannel call, which always
    // passes the same path and config.
    this.factory = new Factory<>(channelClass);
    this.path = path;
    // Made once from the path, so getFileInfo returns the same instance on every call.
    this.info = new CloudFileInfo<>(path);
    this.config = config;
  }

  @Override
  public IFileInfo<ICloudEntityPath<E>> getFileInfo() {
    return this.info;
  }

  @Override
  public ReadableByteChannel openReadableByteChannel() throws IOException {
    // Each call yields a new channel and this provider keeps no reference to it, so closing it is
    // up to the caller.
    return this.factory.create(this.path, this.config);
  }
}
