/*
 * A fixed-size map whose values sit in an array and whose keys and their positions come from the
 * shared factory. Every lookup turns the key into a position with factory.getKeyPosition, where a
 * negative position means the key is unknown. Reading an unknown key gives null, and writing one
 * throws the factory's exception. Removal is refused, so the map's size stays equal to the
 * factory's key count. The entry set walks positions from 0 upward and pairs factory.getKey(i)
 * with the value stored at i.
 */
package com.syvirel.fwk.util.impl;

import com.selsaren.logging.MessagesComposer;
import com.syvirel.fwk.util.IMappedTuple;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A mapped tuple: an array of values whose keys and positions are held by its
 * {@link MappedTupleFactory}.
 */
public class MappedTuple extends AbstractMap<String, Object> implements IMappedTuple, Serializable {

  /** Serial version UID */
  private static final long serialVersionUID = 1L;

  /** The factory holding the keys */
  protected final MappedTupleFactory factory;

  /** The values, in key order */
  protected final Object[] tuple;

  /**
   * Constructor
   *
   * @param factory the factory holding the keys
   * @param tuple the values, in key order; the array is kept, not copied
   */
  public MappedTuple(MappedTupleFactory factory, Object[] tuple) {
    // The checks run in order: null tuple, then null factory, then length; for example, 3 values
    // for a factory of 4 keys fails with a message built from 3 and 4.
    if (tuple == null) {
      throw new IllegalArgumentException(MessagesComposer.MAPPEDTUPLE_NULL_TUPPLE);
    } else if (factory == null) {
      throw new IllegalArgumentException(MessagesComposer.MAPPEDTUPLE_NULL_FACTORY);
    } else if (tuple.length != factory.getKeyCount()) {
      throw new IllegalArgumentException(MessageFormat.format(MessagesComposer.MAPPEDTUPLE_SIZE, tuple.length, factory.getKeyCount()));
    }
    this.factory = factory;
    // The caller's array is stored as given, so writes through put and writes into the array from
    // outside reach the same slots.
    this.tuple = tuple;
  }

  @Override
  public int size() {
    // The constructor made the array length equal to the key count, so every key is counted, even
    // one whose value is null.
    return tuple.length;
  }

  @Override
  public boolean containsKey(Object key) {
    // Only the factory is asked, so a key holding a null value is still contained.
    return factory.containsKey(key);
  }

  @Override
  public Object get(Object key) {
    final int position = factory.getKeyPosition(key);
    // An unknown key and a known key holding null both read as null; containsKey tells them apart.
    return position < 0 ? null : tuple[position];
  }

  @Override
  public Object put(String key, Object value) {
    final int position = factory.getKeyPosition(key);
    // An unknown key is rejected rather than added, since the array cannot grow.
    if (position < 0) {
      throw factory.unknownKeyException(key);
    }
    final Object previous = tuple[position];
    tuple[position] = value;
    return previous;
  }

  @Override
  public Object remove(Object key) {
    // Removing a key would break the rule that size equals the factory's key count.
    throw new UnsupportedOperationException(MessagesComposer.MAPPEDTUPPLE_NO_REMOVE);
  }

  @Override
  public void clear() {
    throw new UnsupportedOperationException(MessagesComposer.MAPPEDTUPPLE_NO_REMOVE);
  }

  @Override
  public Set<Entry<String, Object>> entrySet() {
    return new AbstractSet<Entry<String, Object>>() {

      @Override
      public int size() {
        return tuple.length;
      }

      @Override
      public Iterator<Entry<String, Object>> iterator() {
        return new Iterator<Entry<String, Object>>() {

          // Cursor over the array; the iterator declares no remove, so Iterator's default remove
          // throws UnsupportedOperationException.
          int position = 0;

          @Override
          public boolean hasNext() {
            return position < tuple.length;
          }

          @Override
          public Entry<String, Object> next() {
            final int current = position++;
            // The entry is immutable, so setValue on it throws; the value is read when next is
            // called.
            return new SimpleImmutableEntry<>(factory.getKey(current), tuple[current]);
          }
        };
      }
    };
  }

}
