package com.selsaren.util.impl;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;

public class QfsArrays {

	public static final int[] EMPTY_INT_ARRAY = new int[] {};

	private QfsArrays() {}

	/**
	 * An empty array returns Integer.MIN_VALUE.
	 */
	public static int max(int[] array) {
		int max = Integer.MIN_VALUE;
		for (int v: array) {
			if (v > max)
				max = v;
		}
		return max;
	}

	/**
	 * An empty array returns Integer.MAX_VALUE.
	 */
	public static int min(int[] array) {
		int min = Integer.MAX_VALUE;
		for (int v: array) {
			if (v < min)
				min = v;
		}
		return min;
	}

	public static boolean contains(int[] array, int v) {
		return indexOf(array, v) != -1;
	}

	/**
	 * An empty b is contained in any a, and each element of b costs a full scan of a.
	 */
	public static boolean containsAll(int[] a, int[] b) {
		for (int v: b) {
			if (!contains(a, v))
				return false;
		}
		return true;
	}

	public static int indexOf(int[] array, int v) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] == v)
				return i;
		}
		return -1;
	}

	/**
	 * Objects.equals is used here, so a null v finds the first null element.
	 */
	public static <V> int indexOf(V[] array, V v) {
		for (int i = 0; i < array.length; i++) {
			if (Objects.equals(array[i], v))
				return i;
		}
		return -1;
	}

	public static <T> void swap(T[] array, int i, int j) {
		T v = array[i];
		array[i] = array[j];
		array[j] = v;
	}

	/**
	 * A utility method to create a mutable {@link List} initialized with the given arguments.
	 *
	 * @param args The elements to initialize the newly created list with.
	 * @return A {@link ArrayList} initialized with the given arguments.
	 */
	@SafeVarargs
	public static <T> List<T> mutableList(T... args) {
		final List<T> list = new ArrayList<>(args.length);
		Collections.addAll(list, args);
		return list;
	}

	/**
	 * A utility method to create a mutable {@link Set} initialized with the given arguments.
	 *
	 * @param args The elements to initialize the newly created set with.
	 * @return A {@link HashSet} initialized with the given arguments.
	 */
	@SafeVarargs
	public static <T> Set<T> mutableSet(T... args) {
		final Set<T> set = new HashSet<>(args.length);
		Collections.addAll(set, args);
		return set;
	}

	/**
	 * A utility method to create a mutable {@link Map} initialized with the given arguments.
	 * The arguments should be an array containing the keys and the values.
	 * For example: {@code mutableMap("a", 1, "b", 2)} will output a map {@code {a: 1, b: 2}}.
	 *
	 * @param args The array containing the keys and the values. An array of odd size will cause an error.
	 * @return A {@link HashMap} initialized with the given arguments.
	 */
	@SuppressWarnings("unchecked")
	public static <K, V> Map<K, V> mutableMap(Object... args) {
		final int argc = args.length;
		// An odd count is rejected before any put. A repeated key keeps the value of its last
		// pair.
		if (argc % 2 != 0)
			throw new IllegalArgumentException("There should be an even number of args. Was " + argc);
		final Map<K, V> map = new HashMap<K, V>(argc / 2);
		for (int i = 0; i < argc; i += 2)
			map.put((K) args[i], (V) args[i + 1]);
		return map;
	}

	/**
	 * A utility method that allows to create an array of generic type in an easy fashion.
	 * @return {@code args}.
	 */
	@SafeVarargs
	public static <T> T[] genericArray(T... args) {
		return args;
	}

	@SuppressWarnings("unchecked")
	public static <T, U extends T> U[] genericArray(Class<T> clazz, int size) {
		return (U[]) Array.newInstance(clazz, size);
	}

	/**
	 * Joins the given args, putting the given separator between each of them.
	 * @return a {@link CharSequence} composed of all the args and separators.
	 */
	@SafeVarargs
	public static <T> CharSequence join(final String separator, final T...args) {
		// Null or empty args give "". Null elements are appended as "null", and the builder itself
		// is returned, not a String.
		if (args == null)
			return "";
		final int argsCnt = args.length;
		if (argsCnt == 0)
			return "";
		final StringBuilder sb = new StringBuilder();

		sb.append(args[0]);
		for (int i = 1; i < argsCnt; ++ i)
			sb.append(separator).append(args[i]);

		return sb;
	}

	@SafeVarargs
	public static <T> void joinInto(final StringBuilder sb, final char separator, final T...args) {
		if (args == null)
			return;
		final int argsCnt = args.length;
		if (argsCnt == 0)
			return;

		sb.append(args[0]);
		for (int i = 1; i < argsCnt; ++ i)
			sb.append(separator).append(args[i]);
	}

	/**
	 * Returns a primitive double array from the given object double array.
	 * @return A primitive double array, where each element matches the element at the same index of the input array.
	 * @throws NullPointerException In case the input array contains {@code null} element(s).
	 */
	public static double[] toPrimitiveArray(Double[] a) throws NullPointerException {
		// A null array maps to null. A null element throws, naming its index, and the partly
		// filled copy is dropped.
		if(a == null) return null;
		final int l = a.length;
		double[] na = new double[l];
		for(int i=0;i<l;i++){
			if(a[i] == null)
				throw new NullPointerException("The component at index " + i + " is null. This is not supported.");
			na[i] = a[i];
		}
		return na;
	}

	/**
	 * Returns a primitive float array from the given object float array.
	 * @return A primitive float array, where each element matches the element at the same index of the input array.
	 * @throws NullPointerException In case the input array contains {@code null} element(s).
	 */
	public static float[] toPrimitiveArray(Float[] a) throws NullPointerException {
		if(a == null) return null;
		final int l = a.length;
		float[] na = new float[l];
		for(int i=0;i<l;i++){
			if(a[i] == null)
				throw new NullPointerException("The component at index " + i + " is null. This is not supported.");
			na[i] = a[i];
		}
		return na;
	}

	/**
	 * Returns a primitive long array from the given object long array.
	 * @return A primitive long array, where each element matches the element at the same index of the input array.
	 * @throws NullPointerException In case the input array contains {@code null} element(s).
	 */
	public static long[] toPrimitiveArray(Long[] a) throws NullPointerException{
		if(a == null) return null;
		final int l = a.length;
		long[] na = new long[l];
		for(int i = 0; i < l; i++){
			if(a[i] == null)
				throw new NullPointerException("The component at index " + i + " is null. This is not supported.");
			na[i] = a[i];
		}
		return na;
	}

	/**
	 * Returns a primitive integer array from the given object integer array.
	 * @return A primitive integer array, where each element matches the element at the same index of the input array.
	 * @throws NullPointerException In case the input array contains {@code null} element(s).
	 */
	public static int[] toPrimitiveArray(Integer[] a) throws NullPointerException{
		if(a == null) return null;
		final int l = a.length;
		int[] na = new int[l];
		for(int i=0;i<l;i++){
			if(a[i] == null)
				throw new NullPointerException("The component at index " + i + " is null. This is not supported.");
			na[i] = a[i];
		}
		return na;
	}

	/**
	 * Returns an object-style double array from the given primitive double array.
	 * @return An Double array, where each element matches the element at the same index of the input array.
	 */
	public static Double[] toObjectArray(double[] a) {
		if(a == null) return null;
		final int l = a.length;
		Double[] oa = new Double[l];
		for(int i=0;i<l;i++) oa[i] = a[i];
		return oa;
	}

	/**
	 * Returns an object-style float array from the given primitive float array.
	 * @return An Float array, where each element matches the element at the same index of the input array.
	 */
	public static Float[] toObjectArray(float[] a) {
		if(a == null) return null;
		final int l = a.length;
		Float[] oa = new Float[l];
		for(int i=0;i<l;i++) oa[i] = a[i];
		return oa;
	}

	/**
	 * Returns an object-style long array from the given primitive long array.
	 * @return An Long array, where each element matches the element at the same index of the input array.
	 */
	public static Long[] toObjectArray(long[] a) {
		if(a == null) return null;
		final int l = a.length;
		Long[] oa = new Long[l];
		for(int i=0;i<l;i++) oa[i] = a[i];
		return oa;
	}

	/**
	 * Returns an object-style integer array from the given primitive integer array.
	 * @return An Integer array, where each element matches the element at the same index of the input array.
	 */
	public static Integer[] toObjectArray(int[] a) {
		if(a == null) return null;
		final int l = a.length;
		Integer[] oa = new Integer[l];
		for(int i=0;i<l;i++) oa[i] = a[i];
		return oa;
	}

	/**
	 * Creates a new array of length {@code src.length - to + from}.
	 * The first indexes of the output array are just {@code src[0], src[1], ..., src[from - 1]}.
	 * The other indexes match the following pattern: {@code output[from + i] = src[to + i]} for {@code 0 <= i < src.length - to}.
	 *
	 * @return the new array, or {@code null} if the whole array is removed.
	 */
	public static <T> T[] copyButRange(T[] src, int from, int to) {
		// This requires 0 <= from < to <= src.length. For example, length 5 with from 1 and to 3
		// gives src[0], src[3], src[4].
		if(from < 0) throw new IllegalArgumentException("from cannot be negative: " + from);
		if(to > src.length) throw new IllegalArgumentException("to is to high: to=" + to + ", length=" + src.length);
		if(from >= to) throw new IllegalArgumentException(from + " >= " + to);
		if(from == 0){
			// When from is 0, the tail is copied directly, and removing the whole array gives null
			// rather than an empty array.
			return to == src.length ? null : Arrays.copyOfRange(src, to, src.length);
		}
		final int newLength = src.length - to + from;
		@SuppressWarnings("unchecked")
		Class<?> type = src.getClass();
		T[] result = type == Object[].class ? (T[]) new Object[newLength] : (T[]) Array.newInstance(type.getComponentType(), newLength);
		System.arraycopy(src, 0, result, 0, from);
		// When to equals the length, only the prefix is kept.
		if(to < src.length){
			System.arraycopy(src, to, result, from, newLength - from);
		}
		return result;
	}

	/**
	 * Reverse the given array in place.
	 */
	public static <T> void reverse(T[] a) {
		final int l = a.length;
		// For odd lengths the middle element stays in place; length 5 swaps 0 with 4 and 1 with 3.
		final int max = l >> 1;
		for (int i = 0; i < max; i++) {
			final T temp = a[i];
			a[i] = a[l - i - 1];
			a[l - i - 1] = temp;
		}
	}

	public static void reverse(double[] a) {
		final int l = a.length;
		final int max = l >> 1;
		for (int i = 0; i < max; i++) {
			final double temp = a[i];
			a[i] = a[l - i - 1];
			a[l - i - 1] = temp;
		}
	}

	public static void reverse(float[] a) {
		final int l = a.length;
		final int max = l >> 1;
		for (int i = 0; i < max; i++) {
			final float temp = a[i];
			a[i] = a[l - i - 1];
			a[l - i - 1] = temp;
		}
	}

	public static void reverse(long[] a) {
		final int l = a.length;
		final int max = l >> 1;
		for (int i = 0; i < max; i++) {
			final long temp = a[i];
			a[i] = a[l - i - 1];
			a[l - i - 1] = temp;
		}
	}

	public static void reverse(int[] a) {
		final int l = a.length;
		final int max = l >> 1;
		for (int i = 0; i < max; i++) {
			final int temp = a[i];
			a[i] = a[l - i - 1];
			a[l - i - 1] = temp;
		}
	}

	/**
	 * Concatenates two *int* arrays.
	 *
	 * @return a new array containing all the values of {@code a} followed by all the values of {@code b}.
	 */
	public static int[] concat(int[] a, int[] b) {
		final int[] res = new int[a.length + b.length];
		System.arraycopy(a, 0, res, 0, a.length);
		System.arraycopy(b, 0, res, a.length, b.length);
		return res;
	}

	@SuppressWarnings("unchecked")
	@SafeVarargs
	public static <T> T[] toArray(Class<T> clazz, T first, T...others) {
		// The result has room for first at index 0 followed by every element of others.
		final T[] res = genericArray(clazz, others.length + 1);
		res[0] = first;
		System.arraycopy(others, 0, res, 1, others.length);
		return res;
	}

	/**
	 * Cross-joins the elements of the arrays.
	 *
	 * If a parameter is an empty array, the result is an empty collection.
	 */
	public static Iterable<Object[]> crossJoinObjects(List<Object[]> parametersListList) {
		// Tuple slot i holds a value from parametersListList.get(i), and the first array varies
		// fastest. For example, [[a,b],[1,2]] gives {a,1}, {b,1}, {a,2}, {b,2}. An empty list
		// gives one empty tuple, and any empty array gives no tuples.
		Collection<Object[]> result = new ArrayList<>();
		Stack<Object[]> allParameters = new Stack<>();
		allParameters.addAll(parametersListList);
		crossJoinObjects(result, allParameters, new Stack<>());
		return result;
	}

	protected static void crossJoinObjects(Collection<Object[]> result, Stack<Object[]> unsetParameters, Stack<Object> parametersValues) {
		if (unsetParameters.isEmpty()) {
			Object[] tuple = new Object[parametersValues.size()];
			// The values stack holds the last array's value at the bottom, so it is copied in
			// reverse to put each value back in its array's slot.
			int index = parametersValues.size();
			for (Object p : parametersValues) {
				--index;
				tuple[index] = p;
			}
			result.add(tuple);
		}
		else {
			Object[] unsetParameter = unsetParameters.pop();
			for (Object value : unsetParameter) {
				parametersValues.add(value);
				crossJoinObjects(result, unsetParameters, parametersValues);
				parametersValues.pop();
			}
			// The array is pushed back so that the enclosing loop finds the stack as it was for
			// its next value.
			unsetParameters.add(unsetParameter);
		}
	}

	/**
	 * @return Whether the values are sorted.
	 */
	public static boolean isSorted(final int[] values) {
		return isSorted(values, 0, values.length);
	}

	/**
	 * @param from Index of the first element (inclusive)
	 * @param to Index of the last element (exclusive)
	 * @return Whether the values are sorted within the given range.
	 */
	public static boolean isSorted(final int[] values, final int from, int to) {
		// The end is clamped to the array length, but from is not checked. Fewer than two elements
		// counts as sorted, and equal neighbours are allowed.
		to = Math.min(to, values.length);
		if (to - from < 2) {
			return true;
		}
		int previous = values[from];
		for (int i = from + 1; i < to; i++) {
			final int value = values[i];
			if (previous > value) {
				return false;
			}
			previous = value;
		}
		return true;
	}

}
