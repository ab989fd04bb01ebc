/*
 * Extends the immutable collection contract with positional access, list-returning transforms and
 * conversions to sets and maps. Membership is answered by indexOf, a linear scan in iteration
 * order, and toCollection hands out toList(), so the collection-level addAll overloads copy
 * through that list view.
 */
package com.ixdaro.collections;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Immutable List Interface
 * 
 * @param <E>
 *            Underlying element type
 */
public interface ImmutableList<E> extends ImmutableCollection<E> {
	public E get(int pos)  throws IndexOutOfBoundsException;
	
	@Override
	public ImmutableList<E> add(E toAdd);
	
	@Override
	public ImmutableList<E> add(E toAdd1, E toAdd2, E... others) ;
	
	@Override
	public ImmutableList<E> addAll(Collection<? extends E> ts);
	public List<E> toList();

	public <R> ImmutableList<R> map(Function<E, R> mapper);
	public <R> ImmutableList<R> map(BiFunction<E, Integer, R> mapper);

	@Override
	public <R> ImmutableList<R> flatMap(Function<E, Iterable<R>> mapper);
	public <R> ImmutableSet<R> flatMapSet(Function<E,ImmutableSet<R>> mapper);

	public ImmutableList<E> filter(Predicate<E> predicate);
	public String join(String separator);
	public ImmutableSet<E> toSet();
	public <EE, V> ImmutableMap<EE, V> toMap(Function<E, EE> keysSupplier, Function<E, V> valuesSupplier);

	public E last() throws NoSuchElementException ;
	public ImmutableList<E> sort(Comparator<E> comparator);
	
	
	public default ImmutableList<E> addAll(ImmutableList<E> ts) {
		return addAll(ts.toCollection());
	}
	public default ImmutableList<E> addAll(E[] ts) {
		return addAll(Arrays.asList(ts));
	}
	
	@Override
	public default Collection<E> toCollection(){
		return toList();
	}
	
	/**
	 * Filters the list to return only the elements of the specified class
	 * @param clazz class the kept elements must be assignable to
	 * @return the filtered list
	 */
	public default <R> ImmutableList<R> filterByClass(Class<R> clazz){
		// isAssignableFrom also keeps instances of subclasses; the cast is unchecked and relies on
		// the filter having dropped every other element.
		return (ImmutableList<R>) filter(o->clazz.isAssignableFrom(o.getClass()));
	}
	
	public default int indexOf(E toFind) {
		// A null target is matched by identity, since equals cannot be called on it.
		if(toFind == null)
			return indexOf(e->e == null);
		return indexOf(e->toFind.equals(e));
	}
	public default int indexOf(Predicate<E> predicate){
		int i = 0;
		for(E e : this) {
			if(predicate.test(e)) {
				return i;
			}
			i++;
		}
		return -1;
	}
	@Override
	public default boolean contains(E toFind) {
		// Linear scan, so the cost grows with size.
		return indexOf(toFind) != -1;
	}

	public default <V> ImmutableMap<E,V> toMap(Function<E,V> valuesSupplier){
		// Each element becomes its own key, with the value computed from it.
		return toMap(Function.identity(), valuesSupplier);
	}
	public default ImmutableList<E> debug(String prefix) {
		// Returns this so the call can sit inside a method chain.
		System.out.println(prefix+this.toString());
		return this;
	}
}
