package com.syvirel.fwk.util.impl;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.syvirel.fwk.util.IMappedTuple;
import com.syvirel.fwk.util.IMappedTupleEnricher;
import com.syvirel.fwk.util.IMappedTupleFactory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * <p>
 * A mapped tuple factory stores the list of keys used in mapped tuples.
 * By reusing factories in multiple mapped tuples, improvement of the allocation pressure due to
 * the mapping structure will be obtained.
 *
 */
public class MappedTupleFactory implements IMappedTupleFactory {

  /** Serial version UID */
  private static final long serialVersionUID = -566442305467132904L;

  /** Key index */
  protected final Map<String, Integer> index;
  /** Key list */
  protected final List<String> keys;

  /** Mapped tuple enricher cache */
  protected transient EnricherCache cache = new EnricherCache();

  /**
   * Constructor
   *
   * @param keys Keys used in mapped tuple.
   */
  public MappedTupleFactory(List<String> keys) {
    // The list is kept as given, so a key's position is its index in this list.
    this.keys = keys;
    this.index = createIndex(this.keys);
  }

  /**
   * Constructor
   *
   * @param keys Keys used in mapped tuple.
   */
  public MappedTupleFactory(String... keys) {
    // The list is backed by the varargs array and has a fixed size.
    this.keys = Arrays.asList(keys);
    this.index = createIndex(this.keys);
  }

  /**
   * Creates the index of the given keys
   *
   * @param keys the keys to index
   * @return the mapping of each key to a position in the provided keys
   */
  protected Map<String, Integer> createIndex(List<String> keys) {
    final int keyCount = keys.size();
    final Map<String, Integer> index = new HashMap<String, Integer>(keyCount);
    // Any key listed twice makes put return a previous position and construction fails. For
    // example, ["a", "b", "a"] fails on reaching index 0. An empty list gives an empty index.
    for (int i = keyCount - 1; i >= 0; --i) {
      final Integer previous = index.put(keys.get(i), i);
      if (previous != null) {
        throw new IllegalArgumentException(
            "Key cannot be defined twice in the factory: " + keys.get(i));
      }
    }
    return index;
  }

  @Override
  public int getKeyCount() {
    return keys.size();
  }

  @Override
  public int getKeyPosition(Object key) {
    final Integer position = index.get(key);
    // Keys not in the factory map to -1 rather than throwing.
    return position == null ? -1 : position.intValue();
  }

  @Override
  public String getKey(int position) {
    return keys.get(position);
  }

  @Override
  public boolean containsKey(Object key) {
    return index.containsKey(key);
  }

  @Override
  public MappedTuple create() {
    // One slot per key, all starting as null.
    return new MappedTuple(this, new Object[getKeyCount()]);
  }

  @Override
  public MappedTuple create(Object... datas) {
    if (datas.length != keys.size()) {
      throw new IllegalArgumentException("Tuple size must be equal to the mapped key count.");
    }
    return new MappedTuple(this, datas);
  }

  @Override
  public IMappedTuple create(List<?> datas) {
    if (datas.size() != keys.size()) {
      throw new IllegalArgumentException("Tuple size must be equal to the mapped key count.");
    }
    // toArray gives a fresh array, so later changes to the list do not reach the tuple.
    return new MappedTuple(this, datas.toArray());
  }

  protected IxdaRoRuntimeException unknownKeyException(Object key) {
    final StringBuilder builder =
        new StringBuilder("Key does not exist in the mapped tuple index: ").append(key).append("\n");
    builder.append("Supported keys are [");
    // Keys are listed in HashMap iteration order, which can differ from their position order.
    for (final Iterator<String> keyIt = index.keySet().iterator(); keyIt.hasNext();) {
      builder.append(keyIt.next());
      if (keyIt.hasNext()) {
        builder.append(", ");
      }
    }
    builder.append("]");
    return new IxdaRoRuntimeException(builder.toString());
  }

  @Override
  public IMappedTupleEnricher getEnricher(List<String> additionalKeys) {
    // Enrichers are cached per list of additional keys, so equal lists share one enricher.
    return cache.get(additionalKeys);
  }

  /** The transient cache is not restored by deserialization, so it is created again. */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    cache = new EnricherCache();
  }

  /**
   * Creates a fresh enricher for this factory
   * @param additionalKeys the keys added by the enricher
   * @return the new enricher
   */
  protected IMappedTupleEnricher createEnricher(List<String> additionalKeys) {
    return new MappedTupleEnricher(this, additionalKeys);
  }


  /**
   * Cache for enrichment keys
   */
  protected class EnricherCache {

    /**
     * Entries are looked up by list equality, while the most recent entry is matched by identity.
     */
    final ConcurrentMap<List<String>, CacheEntry> cache = new ConcurrentHashMap<>();

    /** holds the most recently used entry*/
    CacheEntry current = new CacheEntry(null,null);

    /**
     * Cache entry
     */
    protected class CacheEntry {
      /** Configured enrichment key list, lookup in the map should be done using the keys of this list */
      List<String> configuredEnrichmentKeys;
      /** Enricher associated to the configured enrichment key list */
      final IMappedTupleEnricher enricher;

      public CacheEntry(List<String> configuredEnrichmentKeys, IMappedTupleEnricher enricher) {
        this.configuredEnrichmentKeys = configuredEnrichmentKeys;
        this.enricher = enricher;
      }
    }

    /**
     * The identity check skips hashing the list when the caller passes the same instance again.
     * Otherwise lookup falls back to equals on the map.
     */
    IMappedTupleEnricher get(List<String> configuredEnrichmentKeys) {
      // usage of most recently used entry allows to reuse the same enricher in most cases; the
      // field is read once, so that the keys checked and the enricher returned are of one entry
      final CacheEntry mostRecent = current;
      if(mostRecent.configuredEnrichmentKeys == configuredEnrichmentKeys){
        return mostRecent.enricher;
      }
      // getting the entry for the same key
      final CacheEntry entry = cache.get(configuredEnrichmentKeys);
      if(entry == null){
        final IMappedTupleEnricher enricher = createEnricher(configuredEnrichmentKeys);
        final CacheEntry newEntry = new CacheEntry(configuredEnrichmentKeys, enricher);
        // If another thread inserted an entry for an equal list first, that entry wins and the
        // enricher built here is dropped. This way all callers share one enricher per list.
        final CacheEntry previous = cache.putIfAbsent(configuredEnrichmentKeys, newEntry);
        if(previous != null){
          current = previous;
          return previous.enricher;
        }
        else{
          current = newEntry;
          return newEntry.enricher;
        }
      }
      else{
        // Keep the given list instance in the entry so that the identity check above matches next time.
        entry.configuredEnrichmentKeys = configuredEnrichmentKeys;
        current = entry;
        return entry.enricher;
      }
    }
  }


}
