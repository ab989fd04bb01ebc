/*
 * Static helpers that map or filter a plain array straight into a new immutable list, keeping the
 * array's element order.
 */
package com.ixdaro.collections.impl;

import com.ixdaro.collections.ImmutableList;

import java.util.ArrayList;
import java.util.function.Function;
import java.util.function.Predicate;

public class ImmutableLists {
	
	public static <E,R> ImmutableList<R> map(E[] array, Function<E, R> mapper){
		ArrayList<R> mList = new ArrayList<>(array.length);
		for(E e : array) {
			mList.add(mapper.apply(e));
		}
		return new ImmutableArrayList<>(mList);
	}
	
	public static <E> ImmutableList<E> filter(E[] array, Predicate<E> predicate) {
		// Half the length is only a starting capacity; the list grows if more elements pass.
		ArrayList<E> mList = new ArrayList<>(array.length / 2);
		for(E e : array) {
			if(predicate.test(e)) {
				mList.add(e);
			}
		}
		return new ImmutableArrayList<>(mList);
	}
}
