package com.ixdaro.collections;

import java.util.Collection;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Immutable Set interface, similar to javascript sets. The ImmutableSet interface does not
 * extend the Java Set interface, and provides functional capabilities like filtering etc...
 *
 * @param <E> Type of underlying elements
 */
public interface ImmutableSet<E> extends ImmutableCollection<E>{
	
	
	//Modifiers that return a new copy of the data structure
	@Override
	public ImmutableSet<E> add(E toAdd);
	@Override
	public ImmutableSet<E> add(E toAdd1, E toAdd2, E... others) ;
	@Override
	public ImmutableSet<E> addAll(Collection<? extends E> toAdd);
	public <R> ImmutableSet<R> map(Function<E, R> mapper);
	@Override
	public <R> ImmutableSet<R> flatMap(Function<E,Iterable<R>> mapper);
	
	//MAP type operations (return other objects than the current one)
	public ImmutableList<E> toList();
	public Set<E> toSet();
	public ImmutableSet<E> filter(Predicate<E> predicate);
	public <V> ImmutableMap<E, V> toMap(Function<E,V> valuesSupplier);
	
	
	/**
	 * ADDs all elements of the specified set
	 * @param set
	 * @return a new set with all elements from the current set, and the new ones.
	 */
	public default ImmutableSet<E> addAll(ImmutableSet<E> set) {
		// The incoming set is converted through toCollection, so the result depends on the
		// implementation's addAll(Collection).
		return addAll(set.toCollection());
	}
	
	/**
	 * Returns this, so it can be used mid-chain.
	 */
	public default ImmutableSet<E> debug(String prefix) {
		System.out.println(prefix+this.toString());
		return this;
	}
	
	/**
	 * Accepts any ImmutableCollection, lists included. Adding goes through toCollection and the
	 * set's addAll(Collection).
	 */
	public default ImmutableSet<E> addAll(ImmutableCollection<E> col){
		return addAll(col.toCollection());
	}

	public default String join(String separator) {
		// Element order in the joined string is whatever order toList produces.
		return toList().join(separator);
	}

}
