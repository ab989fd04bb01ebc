package com.selsaren.util;

import gnu.trove.TIntCollection;
import gnu.trove.map.hash.TIntObjectHashMap;

/**
 * Basic multimap implementation where values are store in a trove collection.
 * Considers that a null collection is identical to an empty one.
 *
 */
public abstract class AMultIntIntCollectionHashMap<C extends TIntCollection> extends TIntObjectHashMap<C> implements IIntIntMultiMap<C> {
	
	/**
	 * Value defining no entry
	 */
	protected final int noEntryValue;
	
	/**
	 * Default constructor
	 */
	public AMultIntIntCollectionHashMap() {
		// Defaults the no-entry marker to -1.
		this(-1);
	}
	
	/**
	 * Constructor
	 * @param noEntryValue - value defining no entry
	 */
	public AMultIntIntCollectionHashMap(int noEntryValue) {
		this.noEntryValue = noEntryValue;
	}
	
	/**
	 * Constructor
	 * @param noEntryValue - value defining no entry
	 * @param initialCapacity - initial capacity
	 */
	public AMultIntIntCollectionHashMap(int noEntryValue, int initialCapacity) {
		super(initialCapacity);
		this.noEntryValue = noEntryValue;
	}
	
	/* (non-Javadoc)
	 * @see com.selsaren.util.IIntIntMultiMap#putValue(int, int)
	 */
	@Override
	public void putValue(int key, int value) {
		final C c = getOrCreateCollection(key);
		c.add(value);
	}
	
	/* (non-Javadoc)
	 * @see com.selsaren.util.IIntIntMultiMap#putValues(int, gnu.trove.TIntCollection)
	 */
	@Override
	public void putValues(int key, TIntCollection values) {
		final C c = getOrCreateCollection(key);
		c.addAll(values);
	}

	/* (non-Javadoc)
	 * @see com.selsaren.util.IIntIntMultiMap#removeValue(int, int)
	 */
	@Override
	public boolean removeValue(int key, int value) {
		final C c = get(key);
		// removeAll and remove report true only if something was removed, so false means the key's
		// collection was not changed.
		if(c != null && c.remove(value)) {
			// A key is kept only while its collection is non-empty; removing it once empty is
			// consistent with treating a null collection as an empty one.
			if(c.isEmpty()) {
				remove(key);
			}
			return true;
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.selsaren.util.IIntIntMultiMap#removeValues(int, gnu.trove.TIntCollection)
	 */
	@Override
	public boolean removeValues(int key, TIntCollection values) {
		final C c = get(key);
		if(c != null && c.removeAll(values)) {
			if(c.isEmpty()) {
				remove(key);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Returns or creates the collection associated to the provided key.
	 * @param key key
	 * @return a non null collection (retrieved or created)
	 */
	protected C getOrCreateCollection(int key) {
		// The collection is created on first use and stored in this map, so putValue and putValues
		// always have a non-null target.
		C c = get(key);
		if(null == c) {
			c = createCollection();
			put(key, c);
		}
		return c;
	}
	
	/**
	 * Create a collection to be inserted
	 * @return the newly created collection
	 */
	protected abstract C createCollection();
	
}
