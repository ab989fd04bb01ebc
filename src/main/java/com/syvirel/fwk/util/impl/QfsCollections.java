package com.syvirel.fwk.util.impl;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * This class consists of static utility methods for collections
 */
public class QfsCollections {

  /**
   * Private constructor.
   */
  private QfsCollections() {}


  /**
   * Filter items of a collection based on a predicate.
   *
   * @param list input collection of items.
   * @param filter filter function.
   * @return a list containing the filtered items.
   */
  public static <T> List<T> filter(Collection<T> list, Predicate<T> filter) {
    // Returns a new list; the input collection is not modified.
    return list.stream().filter(filter).collect(Collectors.toList());
  }

  /**
   * Applies a function to all items of a collection and returns a fresh list based on the returned
   * values.
   *
   * @param items the list to be mapped.
   * @param function function to apply on each element of a list.
   * @return a list containing the mapped items.
   */
  public static <I, O> List<O> map(Collection<? extends I> items, Function<I, O> function) {
    return items.stream().map(function).collect(Collectors.toList());
  }

  /**
   * Reduce over all items of a collection.
   *
   * @param items collection of items, that must inherits from {@link Collection} class.
   * @param function lambda function to apply to each reduced item.
   * @param initial initial reduced value.
   * @return reduced value.
   */
  public static <T, Result> Result reduce(Collection<T> items, Result initial,
      BiFunction<T, Result, Result> function) {
    // An empty collection returns initial unchanged. The function receives the item first and the
    // accumulated value second.
    Result result = initial;
    for (final T item : items)
      result = function.apply(item, result);

    return result;

  }

  /**
   * Reduce with side-effect over all items of the collection
   *
   * @param items collection of items, that must inherits from {@link Collection} class.
   * @param function lambda function to apply to each reduced item.
   * @param initial initial value.
   * @return reduced value.
   */
  public static <T, Result> Result reduce(Collection<T> items, BiFunction<T, Result, Void> function,
      Result initial) {

    // Return values of function are ignored; function is expected to mutate initial, which is
    // returned as the same instance.
    for (final T item : items) {
      function.apply(item, initial);
    }

    return initial;
  }

  /**
   * Cast a Collection to a set if possible, else throw.
   *
   * @param operand collection or set to cast.
   * @return set corresponding to operand.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static Set<Object> castToSet(Object operand) {
    Set<Object> set;

    // Only arrays of objects match here; primitive arrays fall through to the exception. Duplicate
    // array items collapse into one set element.
    if (operand instanceof Object[]) {
      // Sets can't have duplicates, it suits our needs
      set = new HashSet<>();
      final Object[] arrayOperand = (Object[]) operand;
      for (final Object item : arrayOperand) {
        set.add(item);
      }
    } else if (operand instanceof Set) {
      // A Set operand is returned as the same instance, so changes to the result affect the
      // caller's set.
      set = (Set) operand;
    } else if (operand instanceof Collection) {
      set = new HashSet<>();
      set.addAll((Collection) operand);
    } else {
      // A null operand also ends here, since instanceof is false for null.
      throw new IllegalArgumentException(operand + "is neither a collection nor a set.");
    }

    return set;
  }

  /**
   * Adds an element to a set if required
   *
   * @param set can be null
   * @param elem the element to add
   * @return the same or a newly created set
   */
  public static <T> Set<T> addToSet(Set<T> set, T elem) {
    // Callers must use the returned set, because a null input produces a new one.
    if (set == null) {
      set = new HashSet<>();
    }
    set.add(elem);
    return set;
  }

  /**
   * Checks that the specified object reference is not {@code null} and the collection is not empty.
   * This method is designed primarily for doing parameter validation in methods and constructors,
   * as demonstrated below:
   * <blockquote>
   * 
   * <pre>
   * public Query(Collection&lt;String&gt; expressions) {
   * 	this.expressions = QfsCollections.requireNonEmpty(expressions, "expressions");
   * }
   * </pre>
   * </blockquote>
   *
   * @param collection the collection to check for nullity and emptiness
   * @param message detail message to be used in the event that an exception is thrown
   * @param <T> the type of the reference
   * @return {@code collection} if not {@code null} and not empty
   * @throws NullPointerException if {@code collection} is {@code null}
   * @throws IllegalArgumentException if {@code collection} is empty
   */
  public static <T> Collection<T> requireNonEmpty(Collection<T> collection, String message)
      throws NullPointerException, IllegalArgumentException {
    Objects.requireNonNull(collection, message);
    if (collection.isEmpty()) {
      throw new IllegalArgumentException(message);
    }
    return collection;
  }

  /**
   * Merge two collection in a new one returned by the given constructors
   *
   * @param c1 first collection, null accepted
   * @param c2 second collection, null accepted
   * @return a merge collection
   */
  public static <E> Collection<? extends E> merge(Supplier<Collection<E>> colConstructor,
      Collection<? extends E> c1, Collection<? extends E> c2) {
    // When one side is null, the other is returned as is without calling the supplier. If both are
    // null, null is returned.
    if (c1 == null) {
      return c2;
    }
    if (c2 == null) {
      return c1;
    }
    final Collection<E> result = colConstructor.get();
    result.addAll(c1);
    result.addAll(c2);
    return result;
  }

  @SafeVarargs
  public static <E> Iterator<E> merge(Iterator<? extends E>... iterators) {
    return new MergeIterator<>(iterators);
  }

  /**
   * Merge all iterables into a unified iterator
   *
   * @param iterables the iterables to merge
   * @return an iterator
   */
  public static <E> Iterator<? extends E> iterator(Iterable<? extends E>... iterables) {
    // Special case : Only one data set.
    if (iterables.length == 1) {
      // A single iterable returns its own iterator unwrapped. An empty array gives a merge
      // iterator that never has elements.
      return iterables[0].iterator();
    }

    // Merge all data set iterators
    @SuppressWarnings("unchecked")
    final Iterator<? extends E>[] iters = new Iterator[iterables.length];
    // All iterators are created up front and consumed in array order.
    for (int i = 0; i < iters.length; i++) {
      iters[i] = iterables[i].iterator();
    }

    return merge(iters);
  }

  /**
   * Defines an iterator that iterates over merged collections of items provided
   * by an array of iterator.
   *
   */
  protected static class MergeIterator<E> implements Iterator<E> {

    /** Index of the iterator that returned the last element */
    protected int last;
    /** Index of the iterator currently consumed */
    protected int current;
    /** Iterator collection */
    protected final Iterator<? extends E>[] underlyings;

    /**
     * Constructor
     *
     * @param underlyings the iterators to merge
     */
    @SafeVarargs
    public MergeIterator(Iterator<? extends E>... underlyings) {
      this.underlyings = underlyings;
      this.current = 0;
      this.last = -1;
    }

    @Override
    public boolean hasNext() {
      // Exhausted iterators are skipped by advancing current, one recursive call per iterator
      // skipped.
      if (current < underlyings.length) {
        if (underlyings[current].hasNext()) {
          return true;
        } else {
          current++;
          return hasNext();
        }
      } else {
        return false;
      }
    }

    @Override
    public E next() {
      if (hasNext()) {
        // last records which iterator produced the element, so remove still targets it after a
        // later hasNext advances current.
        last = current;
        return underlyings[current].next();
      } else {
        throw new NoSuchElementException();
      }
    }

    @Override
    public void remove() {
      // remove before any next call has no element to remove.
      if (last < 0)
        throw new IllegalStateException();

      underlyings[last].remove();
    }
  }
}
