/*
 * Backs the immutable list with a fixed array that is not written after construction. Every add,
 * map, filter or sort builds a fresh array or list, fills it and wraps it in a new instance,
 * leaving the receiver as it was; size is set once to the array's length. Conversions to sets and
 * maps go through java.util hash collections wrapped in the hash-based immutable types, and a
 * stream Collector gathers into an ArrayList before wrapping.
 */
package com.ixdaro.collections.impl;

import com.ixdaro.collections.ImmutableList;
import com.ixdaro.collections.ImmutableMap;
import com.ixdaro.collections.ImmutableSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collector;

/**
 * Class ImmutableArrayList. Provides comprehensive Javascript/Java Stream API hybrid approach for immutability. Delegates most operations to the
 * associated array
 * 
 * @param <E> Elements type
 *
 */
public class ImmutableArrayList<E> implements ImmutableList<E>, Serializable {

	/**
	 * param serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * One shared empty instance; empty() hands it out for any element type through an unchecked
	 * raw conversion.
	 */
	protected static final ImmutableList EMPTY = new ImmutableArrayList<>();
	
	/**
	 * Hidden array
	 */
	protected final E[] underlying;
	/**
	 * Array size
	 */
	protected final int size;

	protected ImmutableArrayList(){
		super();
		this.underlying = createArray(0);
		this.size = underlying.length;
	}
	/**
	 * The array is kept as given, not copied; the methods here pass only arrays they have just
	 * built, so no other reference to it exists.
	 */
	protected ImmutableArrayList(E[] underlying){
		this.underlying =underlying;
		this.size = underlying.length;
	}
	protected ImmutableArrayList(List<E> underlying){
		// The target array is sized to the list, so List.toArray fills it in place and later
		// changes to the list do not reach this instance.
		this.underlying =underlying.toArray(createArray(underlying.size()));
		this.size = this.underlying.length;
	}
	protected E[] createArray(int size){
		// The store is an Object array cast to E[], so its run-time type is Object[] whatever E
		// is.
		return (E[]) new Object[size];
	}
	
	public static <T> ImmutableList<T> empty(){
		return EMPTY;
	}
	@SafeVarargs
	public static <T> ImmutableList<T> of(T ... items){
		// The list constructor copies the elements out of the varargs array, so later changes to
		// the caller's array do not show here.
		return new ImmutableArrayList<>(Arrays.asList(items));
	}
	
	public static <T> ImmutableList<T> of(Collection<? extends T> items){
		return new ImmutableArrayList<>(new ArrayList<>(items));
	}
	
	@Override
	public Iterator<E> iterator() {
		return new Iter<>(underlying);
	}
	@Override
	public ImmutableList<E> add(E toAdd) {
		E[] newArray = createArray(size()+1);
		System.arraycopy(underlying, 0, newArray, 0, size());
		newArray[size()] = toAdd;
		return new ImmutableArrayList<>(newArray);
	}
	@Override
	public ImmutableList<E> add(E toAdd1, E toAdd2, E... others) {
		// Example: size 2 with one extra value gives length 5: old elements at 0 and 1, toAdd1 at
		// 2, toAdd2 at 3, the extra at 4.
		E[] newArray = createArray(size()+2+others.length);
		System.arraycopy(underlying, 0, newArray, 0, size());
		newArray[size()] = toAdd1;
		newArray[size()+1] = toAdd2;
		System.arraycopy(others, 0, newArray, size()+2, others.length);
		return new ImmutableArrayList<>(newArray);
	}
	@Override
	public ImmutableList<E> addAll(Collection<? extends E> ts) {
		E[] newArray = createArray(size()+ts.size());
		System.arraycopy(underlying, 0, newArray, 0, size());
		// Writing starts just after the copied elements; the array length assumes ts yields
		// exactly ts.size() elements.
		int writePos = size();
		for(E t : ts) {
			newArray[writePos++] = t;
		}
		return new ImmutableArrayList<>(newArray);
	}
	@Override
	public int size() {
		return size;
	}
	protected E[] clone(){
		E[] result = createArray(size());
		System.arraycopy(underlying, 0, result, 0, size);
		return result;
	}
	@Override
	public E[] toArray(E[] a) {
		// Follows the Collection.toArray contract. Example: size 3 and an array of length 5 fill
		// slots 0 to 2, null slot 3 and leave slot 4 as it was.
		if(a.length >= size) {
			System.arraycopy(underlying, 0, a, 0, size);
			if(a.length > size) {
				a[size] = null;
			}
			return a;
		}else {
			// For a too-small array, a new one of the same run-time type as a is made, sized
			// exactly to this list.
			return Arrays.copyOf(underlying, size, (Class<? extends E[]>) a.getClass());
		}
	}
	@Override
	public E get(int index) {
		// An index outside 0 to size-1 raises ArrayIndexOutOfBoundsException, a subtype of the
		// declared exception.
		return underlying[index];
	}
	@Override
	public String join(String separator) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for(E t : underlying) {
			if(!first) {
				sb.append(separator);
			}
			first = false;
			sb.append(t.toString());
		}
		return sb.toString();
	}
	@Override
	public <R> ImmutableList<R> map(Function<E, R> mapper) {
		R[] newArray = (R[]) new Object[this.size];
		for (int i = 0; i < this.size; i++) {
			newArray[i]=mapper.apply(underlying[i]);
		}
		return new ImmutableArrayList<>(newArray);
	}
	@Override
	public <R> ImmutableList<R> map(BiFunction<E, Integer, R> mapper) {
		int index = 0;
		List<R> newUnderlying = new ArrayList<>(size());
		for(E t : underlying) {
			newUnderlying.add(mapper.apply(t, index++));
		}
		
		return new ImmutableArrayList<>(newUnderlying);
	}
	@Override
	public <R> ImmutableList<R> flatMap(Function<E, Iterable<R>> mapper) {
		List<R> newUnderlying = new ArrayList<R>();
		for(E t : underlying) {
			Iterable<R> toAdd = mapper.apply(t);
			for(R r : toAdd) {
				newUnderlying.add(r);
			}
			
		}
		return new ImmutableArrayList<>(newUnderlying);
	}
	@Override
	public <R> ImmutableSet<R> flatMapSet(Function<E, ImmutableSet<R>> mapper) {
		// The HashSet merges duplicates across all mapped sets and keeps no order.
		HashSet<R> newUnderlying = new HashSet<R>();
		for(E t : underlying) {
			ImmutableSet<R> toAdd = mapper.apply(t);
			newUnderlying.addAll(toAdd.toCollection());
		}
		return ImmutableHashSet.of(newUnderlying);
	}
	@Override
	public ImmutableList<E> filter(Predicate<E> predicate) {
		if (isEmpty()) {
			// An empty list is returned as is, since filtering could only give another empty list.
			return this;
		}
		List<E> newUnderlying = new ArrayList<>();
		for(E t : this) {
			if(predicate.test(t))
				newUnderlying.add(t);
		}
		return new ImmutableArrayList<>(newUnderlying);
	}
	@Override
	public List<E> toList() {
		// The view is backed by a copy, so writing through it does not reach this instance's
		// array.
		return Arrays.asList(clone());
	}
	@Override
	public E last() {
		if (size == 0) {
			throw new NoSuchElementException();
		}
		return underlying[size-1];
	}
	@Override
	public ImmutableSet<E> toSet() {
		Set<E> newUnderlying = new HashSet<>();
		for(E t : this) {
			newUnderlying.add(t);
		}
		return new ImmutableHashSet<>(newUnderlying);
	}
	@Override
	public <V> ImmutableMap<E, V> toMap(Function<E, V> valuesSupplier) {
		return toMap(k->k, valuesSupplier);
	}
	@Override
	public <EE, V> ImmutableMap<EE, V> toMap(Function<E, EE> keysSupplier, Function<E, V> valuesSupplier) {
		Map<EE,V> newUnderlying = new HashMap<>();
		for(E t : this) {
			// A key produced twice keeps the value from the later element.
			newUnderlying.put(keysSupplier.apply(t), valuesSupplier.apply(t));
		}
		return new ImmutableHashMap<>(newUnderlying);
	}
	@Override
	public ImmutableList<E> sort(Comparator<E> comparator) {
		if (isEmpty()) {
			return this;
		}
		// The sort runs on a copy so the receiver keeps its order.
		E[] newUnderlying = clone();
		Arrays.sort(newUnderlying, comparator);
		return new ImmutableArrayList<>(newUnderlying);
	}
	
	public final static <T> Collector<T, ArrayList<T>, ImmutableList<T>> collector(){
		return new Collector<T, ArrayList<T>, ImmutableList<T>>() {
			
			@Override
			public Supplier<ArrayList<T>> supplier() {
				return ()->new ArrayList<>();
			}
			
			@Override
			public BiConsumer<ArrayList<T>, T> accumulator() {
				return (a,e)->{a.add(e);};
			}
			
			@Override
			public BinaryOperator<ArrayList<T>> combiner() {
				return (a,b)->{a.addAll(b); return a;};
			}
			
			@Override
			public Function<ArrayList<T>, ImmutableList<T>> finisher() {
				return (a)->(new ImmutableArrayList<T>(a));
			}
			
			@Override
			public Set<Characteristics> characteristics() {
				// With no characteristics declared, the stream always applies the finisher and
				// keeps encounter order, with the combiner appending the second partial list after
				// the first.
				return Collections.emptySet();
			}
		};
		
	}
	
	@Override
	public String toString() {
		return Arrays.toString(underlying);
	}
	/**
	 * Simple iterator implementation
	 * 
	 * @param <E2> Elements type
	 */
	protected static class Iter<E2> implements Iterator<E2> {

		/**
		 * Shares the list's array without copying; pos is the index of the next element returned.
		 */
		protected final E2[] array;
		protected int pos ;

		public Iter(E2[] array) {
			super();
			this.array = array;
			pos = 0;
		}
		@Override
		public boolean hasNext() {
			return array.length>pos;
		}
		@Override
		public E2 next() {
			if (pos >= array.length) {
				throw new NoSuchElementException();
			}
			return array[pos++];
		}

	}

}
