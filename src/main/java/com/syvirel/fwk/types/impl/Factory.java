package com.syvirel.fwk.types.impl;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.selsaren.logging.MessagesComposer;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

/**
 * Creates instances of a class through the public constructor that the given arguments fit.
 *
 * @param <T> the type of the created instances
 */
public class Factory<T> implements Serializable {

	/** SerialVersionUID */
	private static final long serialVersionUID = 1L;

	/** The class to instantiate */
	protected final Class<? extends T> clazz;

	/**
	 * Constructor
	 *
	 * @param clazz the class to instantiate
	 */
	public Factory(Class<? extends T> clazz) {
		this.clazz = clazz;
	}

	/**
	 * Creates a new instance with the public constructor having as many parameters as arguments,
	 * each argument being null (for a reference parameter) or an instance of its parameter type.
	 * When several fit, the most specific one is used.
	 *
	 * @param args the constructor arguments
	 * @return the new instance
	 */
	public T create(Object... args) {
		final Object[] params = args == null ? new Object[] { null } : args;
		Constructor<?> chosen = null;
		for (Constructor<?> constructor : clazz.getConstructors()) {
			if (fits(constructor.getParameterTypes(), params)
					&& (chosen == null || isMoreSpecific(constructor.getParameterTypes(), chosen.getParameterTypes()))) {
				chosen = constructor;
			}
		}
		if (chosen == null) {
			throw new IxdaRoRuntimeException(null, MessagesComposer.NO_CONST_MATCHING_PARAMS, clazz.getName(), Arrays.toString(params));
		}
		try {
			return clazz.cast(chosen.newInstance(params));
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			} else if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw new IxdaRoRuntimeException(e.getCause(), MessagesComposer.TYPE_INST_ERR, clazz.getName(), Arrays.toString(params));
		} catch (ReflectiveOperationException e) {
			throw new IxdaRoRuntimeException(e, MessagesComposer.TYPE_INST_ERR, clazz.getName(), Arrays.toString(params));
		}
	}

	/**
	 * @return whether each argument can be passed to the parameter of the same position
	 */
	protected static boolean fits(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; ++i) {
			if (args[i] == null ? types[i].isPrimitive() : !box(types[i]).isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return whether each type of the first list can be assigned to the type of the same position
	 *         in the second list
	 */
	protected static boolean isMoreSpecific(Class<?>[] types, Class<?>[] others) {
		for (int i = 0; i < types.length; ++i) {
			if (!box(others[i]).isAssignableFrom(box(types[i]))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the wrapper class of a primitive type, else the type itself
	 */
	protected static Class<?> box(Class<?> type) {
		return type.isPrimitive() ? java.lang.invoke.MethodType.methodType(type).wrap().returnType() : type;
	}

}
