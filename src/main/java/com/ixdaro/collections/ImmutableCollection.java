/*
 * Defines a read-only collection whose update methods return a new collection instead of changing
 * the receiver, plus default query and traversal helpers. The defaults rest only on iterator(),
 * size(), contains() and toArray(E[]), so an implementation supplies storage and iteration while
 * searching, folding and position-aware looping come with it. Positions in these helpers count
 * from zero in iteration order.
 */
package com.ixdaro.collections;

import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Predicate;

/**
 * Immutable Collections Interface
 * 
 */
public interface ImmutableCollection<E> extends Iterable<E>{
	public int size();
	public ImmutableCollection<E> add(E toAdd);
	public ImmutableCollection<E> add(E toAdd1, E toAdd2, E... others) ;
	public ImmutableCollection<E> addAll(Collection<? extends E> ts);
	public boolean contains(E toFind);
	
	public E[] toArray(E[] array);
	
	public Collection<E> toCollection();

	public <R> ImmutableCollection<R> flatMap(Function<E,Iterable<R>> mapper);
	
	public default E first() throws NoSuchElementException{
		// On an empty collection the iterator's next() is what signals absence, hence the declared
		// NoSuchElementException.
		return iterator().next();
	}
	
	public default boolean isEmpty() {
		return size() == 0;
	}
	
	public default boolean isNotEmpty() {
		return !isEmpty();
	}
	public default ImmutableCollection<E> addAll(ImmutableCollection<E> ts) {
		return addAll(ts.toCollection());
	}
	public default ImmutableCollection<E> addAll(E[] ts) {
		return addAll(Arrays.asList(ts));
	}

	/**
	 * Loops on this and passes elements to lambda expression. Stops when test fails
	 * 
	 * @param loop
	 *            test to be performed on every element
	 */
	public default void forEachUntil(Predicate<E> loop) {
		for (E t : this) {
			if (!loop.test(t)) {
				return;
			}
		}
	}

	/**
	 * Loops on this and passes elements with their position to lambda expression.
	 * Stops when the lambda returns false
	 * 
	 * 
	 * @param loop
	 *            lambda called with each element of the collection and its position
	 */
	public default void forEach(BiFunction<E, Integer, Boolean> loop) {
		int pos = 0;
		for (E t : this) {
			// The position is passed before incrementing, so the first element gets 0; a false
			// result stops the loop after that element.
			Boolean cont = loop.apply(t, pos++);
			if (!cont) {
				return;
			}
		}
	}

	public default <R> R reduce(BiFunction<R, E, R> reducer, R initialValue) {
		R acc = initialValue;
		for (E t : this) {
			acc = reducer.apply(acc, t);
		}
		return acc;
	}

	public default boolean some(Predicate<E> predicate) {
		for (E t : this) {
			if (predicate.test(t)) {
				return true;
			}
		}
		return false;
	}

	public default boolean every(Predicate<E> predicate) {
		// Every element passes when none fails, so an empty collection yields true.
		return !some(predicate.negate());
	}

	public default Optional<E> find(Predicate<E> predicate) {
		for (E e : this) {
			if (predicate.test(e)) {
				return Optional.of(e);
			}
		}
		return Optional.empty();
	}
	public default int findIndex(Predicate<E> predicate) {
		int i = 0;
		for (E e : this) {
			if (predicate.test(e)) {
				return i;
			}
			i++;
		}
		// -1 means no element matched, which includes the empty collection.
		return -1;
	}

	public default boolean doesNotContain(E object) {
		return !contains(object);
	}

	public default E[] toArray(IntFunction<E[]> generator) {
		return toArray(generator.apply(size()));
	}

	public default <R> Optional<R> getFirst(Function<E, Optional<R>> optionalResult) {
		// The fold keeps the first present Optional and skips the mapper for later elements, but
		// still walks every element.
		return reduce((opt, t) -> {
			if (opt.isPresent()) {
				return opt;
			}
			return optionalResult.apply(t);
		}, Optional.<R>empty());
	}

	public default BitSet toBitSet(final Predicate<E> predicate) {
		// Example: elements a, b, c with the predicate true for a and c set bits 0 and 2; the
		// lambda always returns true so no element is skipped.
		final BitSet result = new BitSet(size());
		forEach((v, index) -> {
			if (predicate.test(v)) {
				result.set(index);
			}
			return true;
		});
		return result;
	}



}
