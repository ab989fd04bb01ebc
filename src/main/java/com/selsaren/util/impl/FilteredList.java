package com.selsaren.util.impl;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * A simple filtered view {@link List} over another list object.
 * By filter we mean a list only containing the elements of type T, extending E, instances of a given class
 * TODO making it thread safe 
 */
public class FilteredList<T extends E,E> extends AbstractList<T> {
	
	/**
	 *  class to be used for filtering
	 */
	protected Class<T> clazz;
	
	/**
	 * Parent, unfiltered, list 
	 */
	protected List<E> parent;

	/**
	 * Constructor
	 */
	public FilteredList(Class<T> c, List<E> list) {
		this.clazz = c;
		this.parent = list;
	}
	
	@Override
	public Stream<T> stream() {
		// Only instances of clazz are visible; null elements are excluded because isInstance(null)
		// is false.
		return this.parent.stream().filter(e -> clazz.isInstance(e)).map(e -> clazz.cast(e));
	}
	
	@Override
	public Stream<T> parallelStream() {
		return this.parent.parallelStream().filter(e -> clazz.isInstance(e)).map(e -> clazz.cast(e));
	}
	
	@Override
	public void forEach(Consumer<? super T> action) {
		this.parent.forEach(t -> {
			if(clazz.isInstance(t)) {
				action.accept(clazz.cast(t));
			}
		});
	}
	
	@Override
	public boolean add(T e) {
		return this.parent.add(Objects.requireNonNull(e, "Null element provided"));
	}
	
	/*
	 * TODO this isn't optimal because we do list traversal at each operation
	 */
	protected int getIndexInParent(int index) {
		// Linear scan for the index-th visible element. For example, with parent [a, X, b] where
		// only a and b match, index 1 maps to parent index 2.
		int relativeIndex = index;
		int parentIndex = 0;
		final Iterator<E> it = this.parent.iterator();
		while(it.hasNext()) {
			E element = it.next();
			if(clazz.isInstance(element)) {
				if(--index < 0) {
					return parentIndex;
				}
			}
			++parentIndex;
		}
		throw new IndexOutOfBoundsException("Trying to access item at index: " + relativeIndex + " from list of size: " + this.size());
	}
	
	@Override
	public T set(int index, T element) {
		return clazz.cast(this.parent.set(getIndexInParent(index), Objects.requireNonNull(element, "Null element provided")));
	}
	
	@Override
	public void add(int index, T element) {
		// An index equal to size appends at the end of the parent. Any other index inserts before
		// the index-th visible element.
		if(index == this.size()) {
			this.parent.add(element);
		} else {
			this.parent.add(getIndexInParent(index), Objects.requireNonNull(element, "Null element provided"));
		}
	}

	@Override
	public T remove(int index) {
		return clazz.cast(this.parent.remove(getIndexInParent(index)));
	}
	
	@Override
	public boolean contains(Object o) {
		// Checks the whole parent list, not only the visible elements.
		return this.parent.contains(o);
	}
	
	@Override
	public boolean remove(Object o) {
		return this.parent.remove(o);
	}
	
	@Override
	public T get(int index) {
		return clazz.cast(this.parent.get(getIndexInParent(index)));
	}
	
	@Override
	public int size() {
		// Recounts the parent on every call, so each size() is O(n).
		return (int)stream().count();
	}

}
