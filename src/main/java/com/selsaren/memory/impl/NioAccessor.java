package com.selsaren.memory.impl;

import com.selsaren.fwk.services.InternalServiceException;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.VarHandle;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * {@link java.nio} classes accessor.
 *
 */
class NioAccessor extends AClassAccessor {

    /** The type PlatformOperations invokes the reservation handles with. */
    private static final MethodType RESERVE_TYPE = MethodType.methodType(void.class, long.class, int.class);

    protected final MethodHandle reserveMemoryMethod;
    protected final MethodHandle unreserveMemoryMethod;
    protected final VarHandle maxMemory;
    protected final MethodHandle bufferAddress;

    private NioAccessor(
        final MethodHandle reserveMemoryMethod,
        final MethodHandle unreserveMemoryMethod,
        final VarHandle maxMemory,
        final MethodHandle bufferAddress
    ) {
        this.reserveMemoryMethod = reserveMemoryMethod;
        this.unreserveMemoryMethod = unreserveMemoryMethod;
        this.maxMemory = maxMemory;
        this.bufferAddress = bufferAddress;
    }

    /**
     * Creates a new instance.
     *
     * @return a new instance of this accessor, or fail.
     */
    public static NioAccessor create() {
        return createAccessorWithFallback(NioAccessor::doCreate);
    }

    /**
     * Finds a reservation method of java.nio.Bits: (long, int) before JDK 17, (long, long) since.
     */
    private static Method bitsMethod(final Class<?> nioClass, final String name) throws NoSuchMethodException {
        try {
            return nioClass.getDeclaredMethod(name, long.class, int.class);
        } catch (final NoSuchMethodException e) {
            return nioClass.getDeclaredMethod(name, long.class, long.class);
        }
    }

    /**
     * Each failure to find a class, member or access is wrapped in InternalServiceException.
     * SecurityException and unchecked access errors from setAccessible propagate to
     * createAccessorWithFallback instead.
     */
    static NioAccessor doCreate() {
        try {
            // To be able to use this static VarHandle, will have to use `--add-opens java.base/java.nio=ALL-UNNAMED`.
            final Class<?> nioClass = Class.forName("java.nio.Bits");
            // The handles are adapted to (long, int), the type that PlatformOperations must
            // match exactly when it calls invokeExact.
            final Method reserveMemoryMethod = bitsMethod(nioClass, "reserveMemory");
            final Method unreserveMemoryMethod = bitsMethod(nioClass, "unreserveMemory");
            // Read through a VarHandle, so the value is read again on every get() rather than
            // captured once here.
            final Field maxMemoryField = nioClass.getDeclaredField("MAX_MEMORY");

            // To be able to get buffer addresses, will have to use `--add-exports java.base/sun.nio.ch=ALL-UNNAMED` or use a private lookup
            final Class<?> bufferClass = Class.forName("sun.nio.ch.DirectBuffer");
            // Not made accessible. Unreflecting it succeeds only when sun.nio.ch is exported to
            // this module.
            final Method addressMethod = bufferClass.getDeclaredMethod("address");

            reserveMemoryMethod.setAccessible(true);
            unreserveMemoryMethod.setAccessible(true);
            maxMemoryField.setAccessible(true);

            final MethodHandles.Lookup lookup = MethodHandles.lookup();
            // Access is checked when a handle is created, not when it is invoked. That is why
            // these handles are created while the accessible flags are still true.
            final MethodHandle reserveMemoryMethodHandle = lookup.unreflect(reserveMemoryMethod).asType(RESERVE_TYPE);
            final MethodHandle unreserveMemoryMethodHandle = lookup.unreflect(unreserveMemoryMethod).asType(RESERVE_TYPE);
            final MethodHandle addressMethodHandle = lookup.unreflect(addressMethod);
            // privateLookupIn requires java.nio to be open to this module, as noted above.
            final VarHandle maxMemoryVarHandle = MethodHandles
                .privateLookupIn(nioClass, lookup)
                .unreflectVarHandle(maxMemoryField);

            // Resetting the flags does not affect the handles already created above.
            reserveMemoryMethod.setAccessible(false);
            unreserveMemoryMethod.setAccessible(false);
            maxMemoryField.setAccessible(false);

            return new NioAccessor(
                reserveMemoryMethodHandle,
                unreserveMemoryMethodHandle,
                maxMemoryVarHandle,
                addressMethodHandle
            );
        } catch (ClassNotFoundException
            | NoSuchMethodException
            | NoSuchFieldException
            | IllegalAccessException e) {
            throw new InternalServiceException("Failed initializing memory reservation hook.", e);
        }
    }
}
