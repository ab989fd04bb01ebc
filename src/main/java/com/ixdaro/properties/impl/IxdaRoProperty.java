package com.ixdaro.properties.impl;

import com.ixdaro.properties.IIxdaRoProperty;

/**
 * List of existing {@link IIxdaRoProperty properties}.
 */
public enum IxdaRoProperty implements IIxdaRoProperty {

  /** The timeout for content server remote fetching. */
  IMPORT_TIMEOUT_PROPERTY("contentServer.remote.import.timeout"),

  /** The maximum memory impact size -1 for no limit. */
  MAX_IMPACT_SIZE_PROPERTY("qfs.handler.stored.maxSize"),

  /** The threshold size from which the NUMA memory allocation manager memory-maps new chunks. */
  MMAP_THRESHOLD_PROPERTY("qfs.mmap.threshold"),

  /** Whether to enable memory-mapped files tracking. */
  ENABLE_MMAP_TRACKING_PROPERTY("qfs.mmap.tracking"),

  /** Whether to disable compression. */
  DISABLE_CHUNKSET_COMPRESSION_PROPERTY("qfs.compression.chunkset.disable"),

  /**
   * The delay after which overdue stream configurations will be garbage collected. In
   * milliseconds.
   */
  GARBAGE_COLLECT_STREAM_CONFIG_DELAY_PROPERTY("qfs.stream.configuration.gc.delay"),

  /** Maximum call stack depth for MDX calculated values */
  MAX_CALL_STACK_DEPTH_PROPERTY("qfs.mdx.formula.callStackDepthLimit"),

  /** Name of the dimension holding the epochs. */
  EPOCH_DIMENSION_LEGACY_NAME_PROPERTY("ixdaro.mdx.epoch.dimension.legacyName"),

  /** Flag to suppress error logging in the completer. */
  LOG_SUPPRESSED_PROPERTY("completer.log.suppressed"),

  /**
   * Activates health tags logging. Usage: zero mean none, positive integer refer to verbosity
   * level.
   */
  HEALTH_TAGS_PROPERTY("ixdaro.health.log"),

  /**
   * Property registered with namespace to allow retrieval of namespace role elsewhere in
   * application.
   */
  ROLE_ROOT_PROPERTY("qfs.contentservice.root"),

  /**
   * The ratio of memory reserved for managed vectors native backing store (off-heap). This ratio
   * defines the content of the "Free Native Memory" cache.
   */
  NATIVE_MEMORY_CACHE_RATIO_PROPERTY("nativeMemoryCacheRatio"),

  /** Defines specifically the memory mapping rules for native memory allocation. */
  NATIVE_MMAPING_PROPERTY("qfs.slab.memory.allocation.strategy"),

  /** Defines the initial buffer size for each chunk. */
  DEFAULT_CHUNK_SIZE_PROPERTY("defaultChunkSize"),

  /** Defines the minimal buffer size for each chunk. */
  MINIMAL_CHUNK_SIZE_PROPERTY("minimalChunkSize"),

  /** Defines the garbage collection factor of chunks. */
  CHUNK_GARBAGE_COLLECTION_FACTOR_PROPERTY("chunkGarbageCollectionFactor"),

  /** The maximal ratio for the frequency compression. */
  CHUNK_FREQUENCY_COMPRESSION_RATIO_PROPERTY(
      "ixdaro.chunk.compression.frequentValueRatio"),

  /** Whether to enable the frequency compression. */
  ENABLED_FREQUENCY_COMPRESSIONS_PROPERTY(
      "ixdaro.chunk.compression.enabledFrequentValue"),

  /** The name of the class implementing {@link com.selsaren.chunk.allocator.IChunkAllocator}. */
  CHUNK_ALLOCATOR_CLASS_PROPERTY("chunkAllocatorClass"),

  /** The maximum size of a block in the {@link com.selsaren.vector.IBlock Block}. */
  DEFAULT_BLOCK_SIZE_PROPERTY("qfs.vectors.defaultBlockSize"),

  /**
   * The factor of creation of new {@link com.selsaren.vector.block.allocator.IVectorAllocator
   * VectorColumns} compared to the total number already allocated.
   */
  GARBAGE_COLLECTION_FACTOR_PROPERTY("qfs.vectors.garbageCollectionFactor"),

  /**
   * The size of the {@link com.selsaren.vector.block.allocator.impl.VectorAllocatorPool
   * VectorColumnPool}.
   */
  VECTOR_ALLOCATOR_POOL_SIZE_PROPERTY("qfs.vectors.allocator.pool.size"),

  /** How many files can be in the swap directory at a given time. */
  SWAP_DIRECTORY_MAX_NUM_FILES_PROPERTY("qfs.vectors.swap.directory.numberFiles"),

  /**
   * The delimiter separating vector cells when deserializing them from CSV.
   */
  VECTOR_PARSER_DELIMITER_PROPERTY("vectorDelimiter"),

  /** Whether to always fork *explicitly* primitive continuous query data. */
  PRIMITIVE_FULL_FORK_PROPERTY("queries.continuous.primitive.fullFork"),

  /**
   * Whether global post processors (see {@link IPostProcessor#getLocations()}) should partition on
   * their range levels by default, or whether they should always compute a grand total.
   *
   * <p>This may also be configured per post proc instance, overriding this property.
   */
  DEFAULT_PARTITIONING_ON_RANGE_LEVELS_PROPERTY("postprocessor.partitionOnRangeLevelsByDefault"),

  /** The base port of the gossiper protocol (JGroups). */
  GOSSIP_PORT_PROPERTY("qfs.distribution.gossip.router.port"),

  /** Whether to start a Gossip router (JGroups) on the Leader Application Node. */
  GOSSIP_ENABLE_PROPERTY("qfs.distribution.gossip.router.enable"),

  /**
   * Logical address that the current Application Node will use when communicating with others in a
   * distribution setting. This address uniquely identifies the AApplicationNode in the
   * distribution.
   */
  MESSENGER_LOGICAL_ADDRESS_PROPERTY("logicalAddress"),

  /**
   * The protocolPath will be used by the JGroups protocol stack to enable the communication between
   * application nodes.
   */
  MESSENGER_PROTOCOL_PATH_PROPERTY("protocolPath"),

  /** The key making it possible to expose the current machine address remotely via Netty. */
  NETTY_CURRENT_MACHINE_ADDRESS_PROPERTY("qfs.distribution.netty.externalAddress"),

  /**
   * The range of ports to use for the Netty communication layer. The range of ports is a value in
   * the following format: ``5000:5010''.
   */
  NETTY_PORT_RANGE_PROPERTY("qfs.distribution.netty.portRange"),

  /** The maximum message size to send to a Netty channel. */
  NETTY_MAX_SIZE_PROPERTY("nettyMessageMaxSize"),

  /** The bind address used by Netty. */
  NETTY_BIND_ADDRESS_PROPERTY("qfs.distribution.netty.bindAddress"),

  /** The number of failed execution attempts of an MDX query. */
  MDX_ATTEMPT_LIMIT_PROPERTY("qfs.streaming.MDX.attemptLimit"),

  /** The number of failed execution attempts of a getLeafAggregates query. */
  AGGREGATES_ATTEMPT_LIMIT_PROPERTY("qfs.streaming.GET_AGGREGATES.attemptLimit"),

  /** The default approximated cardinality for cube discovery operations. */
  DISCOVERY_APPROX_CARDINALITY_PROPERTY("xmlaDiscoveryApproxCardinality"),

  /** Property to indicate which test currently executes. */
  IXDARO_TEST_PROPERTY("ixdaro.testPhase"),

  /**
   * Defines the default {@link com.selsaren.server.cfg.INumaPolicyConfig#getPoolPolicy() NUMA Pool
   * Policy}.
   *
   * <p>The expected property value can be either of:
   *
   * <ul>
   *   <li>{@code REGULAR_POOL}
   *   <li>{@code BY_NODE_POOL_WITH_QUEUES}
   *   <li>{@code BY_NODE_POOL_WITH_DEDICATED_QUEUES}
   * </ul>
   */
  NUMA_POLICY_PROPERTY("qfs.pool.policy"),

  /** The size of the executor pool. */
  POOL_SIZE_PROPERTY("qfs.pool.size"),

  /** The size of the scheduler pool. */
  SCHEDULER_SERVICE_SIZE_PROPERTY("qfs.pool.scheduler.size"),

  /**
   * The maximum size of external part of the index to ensure proper import on Master-Worker
   * configuration.
   */
  EXTERNAL_RETRIEVAL_MAX_SIZE_PROPERTY("ixdaro.external.retrieval.max.size"),

  /** Parallelism factor for the index of Copper joins. */
  COPPER_JOIN_INDEX_PARALLELISM("ixdaro.copper.join.index.parallelism"),

  /** The base separator used to separate the fields in the constructor of a complex property. */
  BASE_SEPARATOR_PROPERTY("quartet.property.separator"),

  /**
   * The prefix of the fully qualified name of the class implementing the {@link
   * com.selsaren.collection.ICollectibleService} chosen in the application for the collectible service.
   */
  COLLECTIBLE_QUERY_TYPE_OPTION_PROPERTY("qfs.collectible.query.type"),

  /** The maximum depth of the stack trace. */
  MAX_STACKTRACE_DEPTH_PROPERTY("qfs.mmap.sampling.depth"),

  /**
   * Whether to start the trace on the initialization.
   */
  START_ON_INIT_PROPERTY("qfs.mmap.sampling.start"),

  /**
   * The percentage of memory mapped events that should be traced.
   */
  SAMPLING_PERCENT_PROPERTY("qfs.mmap.sampling.percent"),

  /** Whether to disable all the stopwatches. */
  STOPWATCH_DISABLE_PROPERTY("stopwatch.disabled"),

  /**
   * Indicating a property that is expected to hold the name of the master branch.
   */
  MASTER_BRANCH_NAME_PROPERTY("qfs.branch.master"),

  /** Whether to enable the usages checks during query execution. */
  QUERY_EXECUTION_USAGE_CHECKS("ixdaro.query.execution.checks"),

  /** The public key to verify the license validity */
  LICENSE_SYSTEM_PROPERTY("activepivot.license"),

  /** The allowed nodes for executors */
  ALLOWED_NODES_PROPERTY("qfs.pool.nodes"),

  /** The allowed processors for executors */
  ALLOWED_PROCESSORS_PROPERTY("qfs.pool.procs"),

  /** The point index in-dimension filter type. */
  POINT_INDEX_TYPE_PROPERTY("ixdaro.jit.pointIndex.type"),

  /** The point index in-dimension filter maximum size. */
  POINT_INDEX_MAXSIZE_PROPERTY("ixdaro.jit.pointIndex.size"),

  /** The pooling query expiration application parameter. */
  EXPIRED_QUERIES_POLLING_PROPERTY("qfs.activepivot.expiredqueries.polling"),

  /** The initial publication mode. */
  INITIAL_PUBLICATION_MODE_PROPERTY("qfs.streaming.initialPublicationMode"),

  /** Add user to logs. */
  LOG_USER_PROPERTY("logUser"),

  /** Add thread to logs. */
  LOG_THREAD_PROPERTY("logThread"),

  /** Add logger name to logs. */
  LOG_LOGGER_NAME_PROPERTY("logLoggerName"),

  /** The path of the temporary directory for export servicer */
  EXPORT_SERVICE_ROOT_PATH_PROPERTY("qfs.exportservice.rootpath"),

  /** The "during" threads configuration */
  DURING_THREAD_NUMBER_PROPERTY("duringThreadNumber"),

  /**
   * The "during" max threads configuration.
   */
  MAX_DURING_THREAD_NUMBER_PROPERTY("maxDuringThreadNumber"),

  /** The size of the {@link ExecutorService scheduled thread pool} used for remote calls. */
  REMOTE_POOL_SIZE_PROPERTY("qfs.distribution.remote.pool.size"),

  /**
   * The threshold number of bytes after which a distribution {@link IMessage message} will go
   * through a log worker facilities on the current instance. In other words, the transfer and
   * processing of the incoming message will happen asynchronously.
   */
  THRESHOLD_MESSAGE_SIZE_PROPERTY("qfs.distribution.log.size.threshold"),

  /**
   * {@link IProperty} used to parametrize the maximum number of {@link
   * IDistributedCube#discover(long) discovery} buffered inside the {@link IDistributedCube} before
   * being sent asynchronously to the other {@link IDatastoreSchemaDescription#getNodes()}.
   *
   * <p>A node will automatically publish pending discoveries when this {@link IProperty} threshold
   * is reached or the other.
   */
  MAX_PENDING_DISCOVERIES_PROPERTY("qfs.distribution.maxPendingDiscoveries"),

  /**
   * The character that separates two hierarchies inside a {@link ILocation} when represented as a
   * {@link String}.
   */
  HIERARCHY_SEPARATOR_SYSTEM_PROPERTY("activepivot.location.separator.hierarchy"),

  /**
   * The character that separates to level depth inside a {@link ILocation} when represented as a
   * {@link String}.
   */
  LEVEL_SEPARATOR_SYSTEM_PROPERTY("activepivot.location.separator.level"),

  /** The character that represents the "All" member of a level inside a {@link ILocation}. */
  WILDCARD_SYSTEM_PROPERTY("activepivot.location.wildcard"),

  /** The legacy path separator */
  PATH_SEPARATOR_SYSTEM_PROPERTY("ixdaro.datastore.schema.separator"),

  /** The maximum size of the queue for events on {@link ActivePivotContentPublisher}. */
  MAX_TRANSACTIONAL_EVENTS_QUEUE_SIZE_PROPERTY("qfs.conflation.maxQueueSize"),

  /**
   * The maximum time N events can be delayed before being conflated with the N+1-th in a queue.
   */
  MAX_TRANSACTIONAL_EVENTS_DELAY_TIME_PROPERTY("qfs.conflation.maxDelayTime"),

  /** Allows cube creation with no dimensions */
  ALLOW_NO_DIMENSIONS_PROPERTY("ixdaro.activepivot.allowNoDimensions"),

  /** enable UI distribution onto the content Server */
  ENABLE_UI_PROPERTY("qfs.contentServer.ui"),

  /** Flag to use for server to allow restricted listing of content (created or shared). */
  CONTENT_SERVICE_RESTRICTED_LISTING("ixdaro.contentServer.restrictedListing"),

  /**
   * Indicates whether the content will be accessed in a thread-safe way. Setting it to {@code true}
   * cannot prevent multi-threads R/W access to content. If it is set, isolation between
   * transactions is guaranteed: other threads won't be able to observe the changes performed in an
   * opened transaction before its commit. If it is not set, isolation between transaction is not
   * guaranteed and observation of non-committed changes may happen.
   */
  ISOLATED_TRANSACTIONS_PROPERTY("repository.cache.isolated_transactions"),

  /**
   * Time between two polls on the repository, in ms.
   *
   * <p>0 disables monitoring (no polling).
   */
  REPOSITORY_POLL_PERIOD_PROPERTY("repository.poll.period"),

  /**
   * Maximum time between two polls on the repository, in ms.
   *
   * <p>< REPOSITORY_POLL_PERIOD disables dynamic poll period.
   */
  REPOSITORY_MAX_POLL_PERIOD_PROPERTY("repository.poll.period.max"),

  /**
   * Minimum duration to log repository polls, in ms.
   *
   * <p>Longer polls are logged.
   */
  REPOSITORY_LOGGING_THRESHOLD_PROPERTY("repository.poll.log.threshold"),

  /**
   * Wait period while the distribution member is not stable after a write operation in the content
   * before updating the repository (in ms).
   */
  REPOSITORY_WAIT_STABLE_DISTRIBUTION_PROPERTY("repository.daemon.waitStableDistribution"),

  /**
   * Time between two polls on the sentinel tests, in ms.
   *
   * <p>0 disables monitoring (no polling).
   */
  SENTINEL_POLL_PERIOD_PROPERTY("sentinel.poll.period"),

  /**
   * Maximum time between two polls on the sentinel tests, in ms.
   *
   * <p>< SENTINEL_POLL_PERIOD disables dynamic poll period.
   */
  SENTINEL_MAX_POLL_PERIOD_PROPERTY("sentinel.poll.period.max"),

  /**
   * Minimum duration to log sentinel tests poll, in ms.
   *
   * <p>Longer tests are logged.
   */
  SENTINEL_LOGGING_THRESHOLD_PROPERTY("sentinel.poll.log.threshold"),

  /**
   * Wait period while the distribution member is not stable after a repository reload before
   * updating the sentinel tests (in ms).
   */
  SENTINEL_WAIT_STABLE_DISTRIBUTION_PROPERTY("sentinel.daemon.waitStableDistribution"),

  /**
   * The pool size of the executor service used as by the
   * {@link com.ixdaro.sentinel.impl.periodic.PeriodicExecutorService}.
   */
  EXECUTOR_POOL_SIZE_PROPERTY("sentinel.periodicExecutors.poolSize"),

  /** The default parent namespace for a new namespace to be created within the same application. */
  PARENT_NAMESPACE_PROPERTY("qfs.server.namespace.parent"),

  /** The URL of the ActiveMonitor agent used to expose SNL metrics */
  ACTIVEMONITOR_AGENT_URL_PROPERTY("activepivot.snl.url"),

  /** The URL of the ActiveMonitor agent used to expose the LIVE metrics */
  ACTIVEMONITOR_AGENT_LIVE_URL_PROPERTY("live.snl.url"),

  /** Whether to automatically monitor all continuous queries */
  CONTINUOUS_QUERY_MONITORING_PROPERTY("continuousQueryMonitoring"),

  /** Whether to use the old memory allocation manager instead of the slab allocator */
  LEGACY_ALLOCATION_PROPERTY("ixdaro.memory.legacyAllocation"),

  /** Maximum duration (in ms) to perform a "catch-up" operation */
  CATCH_UP_MAX_TIME_PROPERTY("qfs.selection.listener.catchUpMaxTime"),

  /**
   * Property that defines the number of row required on an index to be considered significant.
   */
  MAX_LOOKUPS_ON_UNIQUE_INDEX("ixdaro.datastore.query.maxLookupsOnUnique"),

  /**
   * Property that defines the number of row required on an index to be considered
   * significant.
   */
  MAX_LOOKUPS_ON_SECONDARY_INDEX("ixdaro.datastore.query.maxLookupsOnSecondary"),

  /**
   * Property indicating the maximum <b>average</b> cardinality of the values of a Range Operand
   * based on the main index.
   */
  MAX_RANGE_OPERANDS_WITH_MULTIPLE_VALUES("ixdaro.datastore.query.maxRangeOperands"),

  /**
   * The maximum number of retries on the Azure connection.
   */
  AZURE_CLOUD_SOURCE_MAX_RETRIES("ixdaro.cloud.azure.maxRetriesOnError"),

  /**
   * The delay between retries on the Azure Connection.
   */
  AZURE_CLOUD_SOURCE_RETRY_DELAY("ixdaro.cloud.azure.retryDelay"),

  /**
   * The ignore Encoding flag used to avoid the check for a specific encoding during i18n configuration parsing.
   */
  INTERNATIONALIZATION_ENCODING("ixdaro.i18nconfig.file.encoding");

  /** the property key */
  protected final String key;

  /** Private constructor */
  IxdaRoProperty(final String key) {
    // Stored exactly as given, with no trimming or check. Every constant passes a non-null string
    // literal, so the key is never null. Keys use mixed styles: some are dotted paths such as
    // "qfs.pool.size", some are bare names such as "logUser". Each is matched as written, so
    // changing the literal changes which setting the constant stands for. Renaming the constant
    // does not change its key.
    this.key = key;
  }

  @Override
  public String getKey() {
    // Returns the literal given to the constructor, not the constant name. The two differ
    // throughout: LOG_USER_PROPERTY maps to "logUser" and POOL_SIZE_PROPERTY to "qfs.pool.size".
    // So name() or toString() cannot stand in for this value. The keys of the constants above are
    // all distinct, and adding a constant that reuses an existing literal would make two constants
    // share one key.
    return this.key;
  }
}
