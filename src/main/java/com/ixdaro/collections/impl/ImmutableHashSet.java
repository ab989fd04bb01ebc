package com.ixdaro.collections.impl;

import com.ixdaro.collections.ImmutableList;
import com.ixdaro.collections.ImmutableMap;
import com.ixdaro.collections.ImmutableSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Class ImmutableHashSet. Provides comprehensive Javascript/Java Streaming hybrid API
 * for Java immutability.
 *
 * @param <E> Elements type
 */
public class ImmutableHashSet<E> implements ImmutableSet<E>, Serializable {

	/**
	 * param serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	protected final Set<E> underlying;
	/**
	 * One raw shared instance serves every element type through empty().
	 */
	protected static final ImmutableHashSet EMPTY = new ImmutableHashSet();

	protected ImmutableHashSet() {
		super();
		// Every modifier first copies the set into a new HashSet, so this one is never written.
		this.underlying = Collections.emptySet();
	}
	protected ImmutableHashSet(Set<E> underlying) {
		super();
		// The set is kept without copying. of() makes the copy, and internal callers pass sets
		// that nothing else holds.
		this.underlying = underlying;
	}

	public static <E> ImmutableSet<E> empty() {
		return EMPTY;
	}

	/**
	 * Create an immutable set from a copy of the given collection
	 *
	 * @param collection elements to copy
	 * @param <E> Elements type
	 *
	 * @return a new immutable set holding the same elements
	 */
	public static <E> ImmutableSet<E> of(Collection<? extends E> collection) {
		return new ImmutableHashSet<>(new HashSet<>(collection));
	}

	@Override
	public Iterator<E> iterator() {
		return Collections.unmodifiableSet(underlying).iterator();
	}
	@Override
	public int size() {
		return underlying.size();
	}
	@Override
	public boolean contains(E toFind) {
		return underlying.contains(toFind);
	}
	@Override
	public ImmutableSet<E> add(E toAdd) {
		Set<E> clonedUnderlying = new HashSet<>(underlying);
		clonedUnderlying.add(toAdd);
		return new ImmutableHashSet<>(clonedUnderlying);
	}
	@Override
	public ImmutableSet<E> add(E toAdd1, E toAdd2, E... others) {
		Set<E> clonedUnderlying = new HashSet<>(underlying);
		clonedUnderlying.add(toAdd1);
		clonedUnderlying.add(toAdd2);
		clonedUnderlying.addAll(Arrays.asList(others));
		return new ImmutableHashSet<>(clonedUnderlying);
	}
	@Override
	public ImmutableSet<E> addAll(Collection<? extends E> toAdd) {
		Set<E> clonedUnderlying = new HashSet<>(underlying);
		clonedUnderlying.addAll(toAdd);
		return new ImmutableHashSet<>(clonedUnderlying);
	}
	@Override
	public E[] toArray(E[] array) {
		return underlying.toArray(array);
	}
	@Override
	public Collection<E> toCollection() {
		// A read-only view, so writes through it throw UnsupportedOperationException.
		return Collections.unmodifiableSet(underlying);
	}
	@Override
	public <R> ImmutableSet<R> map(Function<E, R> mapper) {
		// Elements that map to equal results collapse into one.
		Set<R> newUnderlying = new HashSet<>();
		for (E e : underlying) {
			newUnderlying.add(mapper.apply(e));
		}
		return new ImmutableHashSet<>(newUnderlying);
	}
	@Override
	public <R> ImmutableSet<R> flatMap(Function<E, Iterable<R>> mapper) {
		Set<R> newUnderlying = new HashSet<>();
		for (E e : underlying) {
			for (R r : mapper.apply(e)) {
				newUnderlying.add(r);
			}
		}
		return new ImmutableHashSet<>(newUnderlying);
	}
	@Override
	public ImmutableList<E> toList() {
		// The list follows the set's iteration order.
		return new ImmutableArrayList<>(new ArrayList<>(underlying));
	}
	@Override
	public Set<E> toSet() {
		return Collections.unmodifiableSet(underlying);
	}
	@Override
	public ImmutableSet<E> filter(Predicate<E> predicate) {
		Set<E> newUnderlying = new HashSet<>();
		for (E e : underlying) {
			if (predicate.test(e)) {
				newUnderlying.add(e);
			}
		}
		return new ImmutableHashSet<>(newUnderlying);
	}
	@Override
	public <V> ImmutableMap<E, V> toMap(Function<E, V> valuesSupplier) {
		Map<E, V> newUnderlying = new HashMap<>();
		for (E e : underlying) {
			newUnderlying.put(e, valuesSupplier.apply(e));
		}
		return new ImmutableHashMap<>(newUnderlying);
	}

	@Override
	public String toString() {
		return "Imm" + underlying.toString();
	}
}
