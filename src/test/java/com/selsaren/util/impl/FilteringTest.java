/*
 * Checks filtered views and iterators: FilteredList shows only the parent's elements of one class
 * and writes every change through to the parent, while AFilteringIterator and
 * ATIntFilteredIterator skip the elements their subclass rejects.
 */
package com.selsaren.util.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

import gnu.trove.iterator.TIntIterator;
import gnu.trove.list.array.TIntArrayList;

public class FilteringTest {

	@Test
	public void testFilteredListIsAViewOfItsParent() {
		final List<Object> parent = new ArrayList<>(List.of("a", 1, "b", 2));
		final FilteredList<String, Object> strings = new FilteredList<>(String.class, parent);
		assertEquals(List.of("a", "b"), strings);
		// Index 1 of the view is "b", which sits at index 2 of the parent; set returns the value
		// it replaced.
		assertEquals("b", strings.set(1, "c"));
		// Inserting at view index 1 puts "x" just before "c" in the parent, after the Integer 1.
		strings.add(1, "x");
		strings.add("z");
		assertEquals("a", strings.remove(0));
		// "a" was removed through the view and "z" was added at the end of the parent.
		assertEquals(List.of(1, "x", "c", 2, "z"), parent);
		assertThrows(IndexOutOfBoundsException.class, () -> strings.get(3));
		assertThrows(NullPointerException.class, () -> strings.add(null));
	}

	@Test
	public void testFilteringIterators() {
		final List<Integer> values = new ArrayList<>(List.of(1, 2, 3, 4));
		final Iterator<Integer> evens = new AFilteringIterator<Integer>(values.iterator()) {
			@Override
			protected boolean match(Integer e) {
				return e % 2 == 0;
			}
		};
		assertEquals(2, evens.next());
		// remove deletes the element last returned, 2, from values itself.
		evens.remove();
		assertEquals(4, evens.next());
		assertFalse(evens.hasNext());
		assertThrows(NoSuchElementException.class, evens::next);
		assertEquals(List.of(1, 3, 4), values);

		// ATIntFilteredIterator asks the subclass through isValid which values to keep; here the
		// odd ones.
		final ATIntFilteredIterator odds = new ATIntFilteredIterator(new TIntArrayList(new int[] { 1, 2, 3, 4, 5 }).iterator()) {
			@Override
			protected boolean isValid(int next) {
				return next % 2 == 1;
			}
		};
		final TIntArrayList read = new TIntArrayList();
		while (odds.hasNext()) {
			read.add(odds.next());
		}
		assertEquals(new TIntArrayList(new int[] { 1, 3, 5 }), read);

		// isValid reads a field of the subclass, set after the super constructor has run.
		final class AtLeast extends ATIntFilteredIterator {
			private final int min;

			AtLeast(TIntIterator underlying, int min) {
				super(underlying);
				this.min = min;
			}

			@Override
			protected boolean isValid(int next) {
				return next >= min;
			}
		}
		// Only 5, 6 and 7 pass min = 5; the first next runs without a prior hasNext, so the
		// iterator must find its first match on demand, after min has been set.
		final AtLeast atLeast = new AtLeast(new TIntArrayList(new int[] { 1, 2, 3, 5, 6, 7 }).iterator(), 5);
		read.clear();
		read.add(atLeast.next());
		while (atLeast.hasNext()) {
			read.add(atLeast.next());
		}
		assertEquals(new TIntArrayList(new int[] { 5, 6, 7 }), read);
	}

}
