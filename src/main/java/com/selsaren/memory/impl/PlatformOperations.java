package com.selsaren.memory.impl;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.ixdaro.properties.PropertyRegistry;
import com.ixdaro.properties.impl.IxdaRoProperty;
import com.selsaren.fwk.services.InternalServiceException;
import com.selsaren.util.impl.ErrorUtil;
import com.selsaren.util.impl.UnsafeUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class enabling to perform platform specific actions.
 *
 */
@SuppressWarnings({"restriction", "nls"})
public class PlatformOperations {

    /**
     * Page size.
     */
    protected static final int PAGE_SIZE = UnsafeUtil.pageSize();

    private static final Logger logger = Logger.getLogger(PlatformOperations.class.getName());

    /**
     * Whether off-heap memory is page aligned. This value is true if and only if the legacy
     * allocation property is enabled and the VM reports direct memory as page aligned.
     */
    protected static final boolean isMemoryAligned;

    static {
        final boolean considerPageAlignment = PropertyRegistry.getBoolean(
            IxdaRoProperty.LEGACY_ALLOCATION_PROPERTY,
            false
        );
        // The && short-circuits, so the VM, and the export check in
        // computeMemoryPageAlignmentPolicy, are consulted only when the legacy property is
        // enabled. This block runs before the accessor fields below are reached in textual order.
        // Because those fields have no initializers, the VmAccessor created here is kept.
        isMemoryAligned = considerPageAlignment && computeMemoryPageAlignmentPolicy();
    }

    /** {@link NioAccessor} instance. */
    protected static NioAccessor nioAccessor;
    /** {@link VmAccessor} instance. */
    protected static VmAccessor vmAccessor;

    private PlatformOperations() {}

    private static void checkAccessTo(
        final Module module,
        final String subModule,
        final Module requestingModule
    ) {
        // The module of PlatformOperations is typically unnamed, which is why the message suggests
        // ALL-UNNAMED.
        final boolean exported = module.isExported(subModule, requestingModule);
        if (!exported) {
            throw new IllegalStateException(
                "Module "
                    + subModule
                    + " of "
                    + module.getName()
                    + " is needed but not exported. "
                    + "Add --add-exports "
                    + module.getName()
                    + "/"
                    + subModule
                    + "=ALL-UNNAMED to your JVM options fix this"
            );
        }
    }

    private static void checkAccessToInternalMisc() {
        // Integer is used only to obtain the java.base module.
        checkAccessTo(
            Integer.class.getModule(),
            "jdk.internal.misc",
            PlatformOperations.class.getModule()
        );
    }

    private static void checkAccessToInternalRef() {
        checkAccessTo(
            Integer.class.getModule(),
            "jdk.internal.ref",
            PlatformOperations.class.getModule()
        );
    }

    private static void checkAccessToSunNioCh() {
        checkAccessTo(
            Integer.class.getModule(),
            "sun.nio.ch",
            PlatformOperations.class.getModule()
        );
    }

    /**
     * Returns the address of the off-heap memory region of the given direct buffer.
     *
     * @param buffer Direct buffer
     * @return The off-heap memory address
     */
    public static long getOffHeapMemoryAddress(final Buffer buffer) {
        // Checked only when assertions are enabled. Otherwise a heap buffer reaches the handle and
        // fails there, and the failure is wrapped below.
        assert buffer.isDirect();

        checkAccessToSunNioCh();

        try {
            // Uses invoke rather than invokeExact: the handle expects a sun.nio.ch.DirectBuffer
            // receiver, while the argument is statically a Buffer, so the call needs a cast
            // adaptation.
            return (long) nioAccessor().bufferAddress.invoke(buffer);
        } catch (final Throwable throwable) {
            throw new IxdaRoRuntimeException(
                "Cannot access buffer address of " + buffer,
                throwable
            );
        }
    }

    /**
     * Returns the maximum allowed off-heap memory.
     *
     * @return the maximum allowed off-heap memory in bytes
     */
    public static long maxDirectMemory() {
        final NioAccessor nioAccessor = PlatformOperations.nioAccessor();

        // This static variable gets initialized at first allocation.
        // Access Order:
        // 1/ Path of the Bits before force alloc and dealloc
        // 2/ Path of the Bits after force alloc and dealloc
        // 3/ Path of the VM
        long value = (long) nioAccessor.maxMemory.get();
        // A negative value means the field has not been initialized yet.
        if (value >= 0) {
            return value;
        }

        // If at this point, the value has not yet been initialized, we do it here
        reserveMemory(1);
        // Releases the 1-byte probe at once, so on return the reserved total is the same as before
        // the probe.
        unreserveMemory(1);

        final long updatedValue = (long) nioAccessor.maxMemory.get();
        if (updatedValue >= 0) {
            return updatedValue;
        }

        checkAccessToInternalMisc();
        // Fall back to the VM value
        try {
            return (long) vmAccessor().maxDirectMemory.invokeExact();
        } catch (final Throwable e) {
            throw new InternalServiceException("Cannot access the VM maxDirectMemory", e);
        }
    }

    /**
     * Reserves memory in the JVM direct memory manager.<br>
     * Usage of this method can cause an {@link OutOfMemoryError} instead of blocking allocation if
     * allocation would cause the total reserved budget to overflow.
     *
     * @param bytes number of bytes to reserve.
     */
    public static void reserveMemory(final int bytes) {
        // Pads by one page when memory is page aligned, and never goes below 1. For example, 0
        // bytes unaligned gives size 1, and 100 bytes aligned with a 4096-byte page gives size
        // 4196. The padded size is passed as the long argument and the requested count as the int
        // argument.
        final long size = Math.max(
            1,
            (long) bytes + (isDirectMemoryPageAligned() ? PAGE_SIZE : 0)
        );
        try {
            nioAccessor().reserveMemoryMethod.invokeExact(size, bytes);
        } catch (final InvocationTargetException e) {
            handleInvocationTargetException(e);
        } catch (final Throwable e) {
            logger.log(Level.WARNING, "Failed reserving " + bytes + " bytes of memory.", e);
            // The lambda rethrows any OutOfMemoryError it is handed and returns false for
            // everything else. Those other failures are only logged, and the caller continues
            // without a reservation.
            ErrorUtil.anyMatch(e, t -> {
                if (t instanceof OutOfMemoryError) {
                    throw (OutOfMemoryError) t;
                }
                return false;
            });
        }
    }

    /**
     * Unreserves memory in the JVM direct memory manager, making it available again.
     *
     * @param bytes number of byte to unreserve.
     */
    public static void unreserveMemory(final int bytes) {
        // Uses the same padding as reserveMemory, so a matched pair of calls cancels out exactly.
        final long size = Math.max(
            1,
            (long) bytes + (isDirectMemoryPageAligned() ? PAGE_SIZE : 0)
        );
        try {
            nioAccessor().unreserveMemoryMethod.invokeExact(size, bytes);
        } catch (final InvocationTargetException e) {
            handleInvocationTargetException(e);
        } catch (final Throwable e) {
            // Failures here are logged only, never thrown.
            logger.log(Level.WARNING, "Failed unreserving  " + bytes + " bytes of memory.", e);
        }
    }

    /**
     * Handles an {@link InvocationTargetException}.
     *
     * @param e the exception to handle.
     */
    protected static void handleInvocationTargetException(final InvocationTargetException e) {
        final Throwable targetException = e.getTargetException();
        // Errors such as OutOfMemoryError are rethrown. Any other target exception is only logged.
        if (targetException instanceof Error) {
            throw (Error) targetException;
        }
        logger.log(Level.WARNING, "Failed invoking method.", e);
    }

    /**
     * Returns the {@link NioAccessor}.
     *
     * @return the {@link NioAccessor} instance.
     */
    protected static NioAccessor nioAccessor() {

        // At most one accessor is created under the class lock. If create throws, the field stays
        // null and a later call retries.
        if (nioAccessor == null) {
            synchronized (PlatformOperations.class) {
                if (nioAccessor == null) {
                    nioAccessor = NioAccessor.create();
                }
            }
        }
        return nioAccessor;
    }

    /**
     * Returns the {@link VmAccessor}.
     *
     * @return the {@link VmAccessor} instance.
     */
    protected static VmAccessor vmAccessor() {
        if (vmAccessor == null) {
            synchronized (PlatformOperations.class) {
                if (vmAccessor != null) {
                    return vmAccessor;
                }

                vmAccessor = VmAccessor.create();
                return vmAccessor;
            }
        }
        return vmAccessor;
    }

    /**
     * Returns whether allocated direct memory considers page alignment.
     *
     * @return <code>true</code> in case allocated direct memory is page aligned. <code>false
     *         </code> otherwise.
     */
    public static boolean isDirectMemoryPageAligned() {
        return isMemoryAligned;
    }

    /**
     * Reads from the VM whether direct memory is page aligned.
     */
    private static boolean computeMemoryPageAlignmentPolicy() {
        checkAccessToInternalMisc();
        try {
            return (boolean) vmAccessor().isAlignedMethod.invokeExact();
        } catch (final Throwable e) {
            throw new InternalServiceException(
                "Cannot access the VM page alignment configuration",
                e
            );
        }
    }

    /**
     * Destroys the given buffer if it is direct. If the buffer is not direct, this method does
     * nothing.
     *
     * @param buffer the buffer to destroy
     */
    public static void destroyBuffer(Buffer buffer) {
        // Non-direct buffers are ignored and the export check is skipped for them.
        if (buffer.isDirect()) {
            checkAccessToInternalRef();
            try {
                // Any other direct buffer class is replaced by the Buffer held in its att field,
                // and the cleaner is looked up on that object. Because buffer is reassigned, an
                // error message names the replacement object. A read-only buffer class extends
                // the writable one, which declares the field.
                if (!buffer.getClass().getName().equals("java.nio.DirectByteBuffer")) {
                    Class<?> attClass = buffer.getClass();
                    while (Arrays.stream(attClass.getDeclaredFields()).noneMatch(field -> field.getName().equals("att"))) {
                        attClass = attClass.getSuperclass();
                    }
                    final Field attField = attClass.getDeclaredField("att");
                    attField.setAccessible(true);
                    buffer = (Buffer) attField.get(buffer);
                }

                final Method cleanerMethod = buffer.getClass().getMethod("cleaner");
                cleanerMethod.setAccessible(true);
                final Object cleaner = cleanerMethod.invoke(buffer);

                // If cleaner() returned null, getClass throws NullPointerException, which is
                // wrapped below.
                final Method cleanMethod = cleaner.getClass().getMethod("clean");
                cleanMethod.setAccessible(true);
                cleanMethod.invoke(cleaner);

            } catch (final Exception e) {
                throw new IxdaRoRuntimeException(
                    "Could not destroy direct buffer " + buffer,
                    e
                );
            }
        }
    }
}
