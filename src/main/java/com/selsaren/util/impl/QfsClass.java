package com.selsaren.util.impl;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.Arrays;
import java.util.Optional;
import java.util.stream.Stream;

public class QfsClass {

	/**
	 * This cast is unchecked, so a wrong T fails with ClassCastException where the caller uses the
	 * value, not here.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T cast(Object o) {
		return (T) o;
	}

	/**
	 * Resolves the class bound to a type parameter of a superclass or interface in the hierarchy of the given class.
	 * When the hierarchy offers several paths, the first one found is used: interfaces are searched before the superclass.
	 *
	 * @param clazz             Sub class extending or implementing {@code targetSuperClazz}
	 * @param targetSuperClazz  Class or interface to retrieve the {@code targetParameterName} from.
	 * @param targetParameterName Parameter name of typed {@code targetSuperClazz}
	 * @return The resolved parameter class, or {@code null} if it cannot be resolved to a class.
	 */
	public static Class<?> getRuntimeParameterType(Class<?> clazz, Class<?> targetSuperClazz, String targetParameterName) {
		final Optional<Type> optionalType = targetSuperClazz.isInterface() ?
				getRuntimeParameterTypeInterface(clazz, targetSuperClazz, targetParameterName) :
				getRuntimeParameterTypeSuperclass(clazz, targetSuperClazz, targetParameterName);
		if (optionalType.isEmpty()) {
			return null;
		}

		final Type type = optionalType.get();
		// An argument that is itself parameterized, a wildcard, or an unresolved variable yields
		// null, because only a plain Class is returned.
		return type instanceof Class ? (Class<?>) type : null;
	}

	protected static Optional<Type> getRuntimeParameterTypeSuperclass(Type currentType, Class<?> targetClazz, String targetParameterName) {
		if (currentType instanceof ParameterizedType) {
			final ParameterizedType pType = (ParameterizedType) currentType;
			final Class<?> pTypeClass = (Class<?>) pType.getRawType();

			if (targetClazz.equals(pTypeClass)) {
				return Optional.of(getRuntimeParameterType(pType, targetParameterName));
			}

			// The parent's result may be a type variable of this class. It is resolved against the
			// arguments pType supplies.
			return tryRetrieveGenericParameterType(pType, pTypeClass, pTypeClass.getGenericSuperclass(), targetClazz, targetParameterName);
		} else if (currentType instanceof Class) {
			// A raw class continues through its generic superclass. That superclass is null above
			// Object, which falls into the empty branch.
			final Type superclass = ((Class<?>) currentType).getGenericSuperclass();
			return getRuntimeParameterTypeSuperclass(superclass, targetClazz, targetParameterName);
		} else {
			return Optional.empty();
		}
	}

	protected static Optional<Type> getRuntimeParameterTypeInterface(Type currentType, Class<?> targetInterface, String targetParameterName) {
		if (currentType instanceof ParameterizedType) {
			final ParameterizedType pType = (ParameterizedType) currentType;
			final Class<?> pTypeClass = (Class<?>) pType.getRawType();

			if (targetInterface.equals(pTypeClass)) {
				return Optional.of(getRuntimeParameterType(pType, targetParameterName));
			}

			// Interfaces are searched before the superclass, and the first match wins.
			for (final Type interf : pTypeClass.getGenericInterfaces()) {
				final Optional<Type> outputType = tryRetrieveGenericParameterType(pType, pTypeClass, interf, targetInterface, targetParameterName);
				if (outputType.isPresent()) {
					return outputType;
				}
			}

			return tryRetrieveGenericParameterType(pType, pTypeClass, pTypeClass.getGenericSuperclass(), targetInterface, targetParameterName);
		} else if (currentType instanceof Class) {
			for (final Type interf : ((Class<?>) currentType).getGenericInterfaces()) {
				final Optional<Type> outputType = getRuntimeParameterTypeInterface(interf, targetInterface, targetParameterName);
				if (outputType.isPresent()) {
					return outputType;
				}
			}
			final Type superclass = ((Class<?>) currentType).getGenericSuperclass();
			return getRuntimeParameterTypeInterface(superclass, targetInterface, targetParameterName);
		} else {
			return Optional.empty();
		}
	}

	protected static Optional<Type> tryRetrieveGenericParameterType(ParameterizedType childType, Class<?> childTypeClass, Type parentType, Class<?> targetClass, String targetParameterName) {
		final Optional<Type> parameterTypeOptional = targetClass.isInterface() ?
				getRuntimeParameterTypeInterface(parentType, targetClass, targetParameterName) :
				getRuntimeParameterTypeSuperclass(parentType, targetClass, targetParameterName);
		if (parameterTypeOptional.isPresent()) {
			final Type parameterType = parameterTypeOptional.get();

			if (parameterType instanceof Class) {
				return parameterTypeOptional;
			}

			// A type variable of the child class returned from the parent is replaced by the
			// child's actual argument. A variable of another class (reached through a superclass
			// extended raw) and any other non-class type, such as a wildcard or nested
			// parameterized type, resolve to empty.
			if (parameterType instanceof TypeVariable
					&& ((TypeVariable<?>) parameterType).getGenericDeclaration().equals(childTypeClass)) {
				@SuppressWarnings("unchecked")
				final TypeVariable<Class<?>> outputTypeVariable = (TypeVariable<Class<?>>) parameterType;
				assert outputTypeVariable.getGenericDeclaration().equals(childTypeClass);
				return Optional.of(getRuntimeParameterType(childType, outputTypeVariable.getName()));
			}
		}

		return Optional.empty();
	}

	/**
	 * The name is matched against the raw class's declared parameters, and the same position
	 * indexes the actual arguments. An unknown name throws.
	 */
	public static final Type getRuntimeParameterType(ParameterizedType pType, String paramName) throws IllegalArgumentException {
		final Class<?> clazz = (Class<?>) pType.getRawType();
		TypeVariable<?>[] genericVars = clazz.getTypeParameters();
		final int len = genericVars.length;
		for (int i = 0; i < len; ++i) {
			final TypeVariable<?> var = genericVars[i];
			if (var.getName().equals(paramName)) {
				return pType.getActualTypeArguments()[i];
			}
		}
		throw new IllegalArgumentException("Cannot find " + paramName + " as a parameter type of " + clazz);
	}

	/**
	 * Returns the given class, all its super classes and all the interfaces they implement, directly or not.
	 *
	 * @param clazz a non-{@code null} class.
	 * @return the given class, its super classes and all their interfaces.
	 */
	public static final Stream<Class<?>> getExtendedClassesAndImplementedInterfaces(final Class<?> clazz) {
		// Superclasses come first, then interfaces. distinct drops interfaces reached through
		// several paths.
		return Stream.concat(getSuperClasses(clazz), getInterfaces(clazz)).distinct();
	}

	protected static final Stream<Class<?>> getSuperClasses(final Class<?> clazz) {
		final Class<?> superClazz = clazz.getSuperclass();
		return Stream.concat(
				Stream.of(clazz),
				superClazz == null ? Stream.empty() : getSuperClasses(superClazz)
		);
	}

	protected static final Stream<Class<?>> getInterfaces(final Class<?> clazz) {
		// An interface includes itself. A class contributes the interfaces of itself and of all
		// its superclasses, but not the class itself.
		final Class<?> superClazz = clazz.getSuperclass();
		final Class<?>[] interfaces = clazz.getInterfaces();
		return (clazz.isInterface() ?
				Stream.concat(Stream.of(clazz), Arrays.stream(interfaces).flatMap(QfsClass::getInterfaces)) :
				Stream.concat(
						Arrays.stream(interfaces).flatMap(QfsClass::getInterfaces),
						superClazz != null ? getInterfaces(superClazz) : Stream.empty()
				)
		).distinct();
	}

}
