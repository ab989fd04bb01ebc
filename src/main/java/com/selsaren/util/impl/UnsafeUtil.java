package com.selsaren.util.impl;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

/**
 * Access to {@link Unsafe} and a few helpers built on it.
 */
public final class UnsafeUtil {

	/** The unique instance of {@link Unsafe}. */
	private static final Unsafe UNSAFE;

	static {
		try {
			final Field field = Unsafe.class.getDeclaredField("theUnsafe");
			field.setAccessible(true);
			UNSAFE = (Unsafe) field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private UnsafeUtil() {}

	/**
	 * @return the instance of {@link Unsafe}
	 */
	public static Unsafe getUnsafe() {
		return UNSAFE;
	}

	/**
	 * @param c the class declaring the field
	 * @param fieldName the name of the field
	 * @return the offset of the field in the instances of the class
	 * @throws IllegalStateException if the class has no such field
	 */
	public static long getFieldOffset(Class<?> c, String fieldName) {
		try {
			return UNSAFE.objectFieldOffset(c.getDeclaredField(fieldName));
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException("No field " + fieldName + " in " + c.getName(), e);
		}
	}

	/**
	 * Atomically sets the field at the given offset to the updated value if it holds the
	 * expected one.
	 *
	 * @return {@code true} if the field was updated
	 */
	public static boolean compareAndSwapObject(Object o, long offset, Object expected, Object updated) {
		return UNSAFE.compareAndSwapObject(o, offset, expected, updated);
	}

	/**
	 * Throws the given throwable as it is, without wrapping it, even when it is checked.
	 *
	 * @param t the throwable to throw
	 */
	public static void throwException(Throwable t) {
		UNSAFE.throwException(t);
	}

	/**
	 * @return the size of a memory page, in bytes
	 */
	public static int pageSize() {
		return UNSAFE.pageSize();
	}

}
