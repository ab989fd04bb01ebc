package com.selsaren.memory.impl;

import com.selsaren.fwk.services.InternalServiceException;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;

/**
 * {@code jdk.internal.misc.VM} class accessor.
 *
 */
class VmAccessor extends AClassAccessor {

	protected final MethodHandle maxDirectMemory;

	protected final MethodHandle isAlignedMethod;

	private VmAccessor(final MethodHandle maxDirectMemory, final MethodHandle isAlignedMethod) {
		this.maxDirectMemory = maxDirectMemory;
		this.isAlignedMethod = isAlignedMethod;
	}

	/**
	 * Creates a new instance.
	 *
	 * @return a new instance of this accessor, or fail.
	 */
	public static VmAccessor create() {
		// The outcome is the same as for NioAccessor: a SecurityException triggers one privileged
		// retry, and any other failure is wrapped in InternalServiceException.
		return createAccessorWithFallback(VmAccessor::doCreate);
	}

	static VmAccessor doCreate() {
		try {
			// To be able to invoke VM's static getter method, will have to use `--add-exports java.base/jdk.internal.misc=ALL-UNNAMED`.
			final Class<?> vmClass = Class.forName("jdk.internal.misc.VM");
			// PlatformOperations calls these through invokeExact with (long) and (boolean) casts.
			// The methods must therefore keep the no-argument types returning long and boolean
			// exactly.
			final Method maxDirectMemoryMethod = vmClass.getDeclaredMethod("maxDirectMemory");
			final Method isAlignedMethod = vmClass.getDeclaredMethod("isDirectMemoryPageAligned");

			final MethodHandles.Lookup lookup = MethodHandles.lookup();
			// Without setAccessible, unreflecting succeeds only when jdk.internal.misc is exported
			// to this module, as the comment above states.
			final MethodHandle maxDirectHandle = lookup.unreflect(maxDirectMemoryMethod);
			final MethodHandle isAlignedHandle = lookup.unreflect(isAlignedMethod);
			return new VmAccessor(maxDirectHandle, isAlignedHandle);
		} catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
			throw new InternalServiceException("Failed initializing memory reservation hook.", e);
		}
	}
}
