package com.selsaren.memory.impl;

import com.ixdaro.fwk.IxdaRoRuntimeException;

import java.io.PrintStream;
import java.lang.management.BufferPoolMXBean;
import java.lang.management.ManagementFactory;

/**
 * Utility class enabling the access to the direct memory of the JVM.
 *
 */
@SuppressWarnings({"restriction", "nls"})
public class DirectMemory {

    /** Name of the {@link BufferPoolMXBean} for direct memory. */
    protected static final String DIRECT_MEMORY_BEAN_NAME = "direct";

    /** MXBean for direct memory. */
    protected static final BufferPoolMXBean directMemoryMXBean = retrieveDirectMemoryMxBean();

    /**
     * Returns the size, in bytes, of the direct memory.
     *
     * @return the size of the direct memory
     */
    public static long getReservedMemory() {
        // The MXBean is resolved once, when the class is loaded. If no "direct" pool exists, that
        // failure makes class initialization fail, so every later use of DirectMemory fails too.
        return directMemoryMXBean.getMemoryUsed();
    }

    /**
     * Returns an estimate of the total capacity of the buffers in this pool.
     *
     * @return An estimate of the total capacity of the buffers in this pool
     */
    public static long getTotalCapacity() {
        return directMemoryMXBean.getTotalCapacity();
    }

    /**
     * Returns the number of allocated buffers in this pool.
     *
     * @return The number of allocated buffers in this pool
     */
    public static long getCount() {
        return directMemoryMXBean.getCount();
    }

    private DirectMemory() {}

    /**
     * Returns the {@link BufferPoolMXBean} for direct memory.
     *
     * @return the {@link BufferPoolMXBean} for direct memory
     */
    protected static BufferPoolMXBean retrieveDirectMemoryMxBean() {
        // Matches the pool by exact, case-sensitive name. The first match wins.
        for (final BufferPoolMXBean pool : ManagementFactory
            .getPlatformMXBeans(
                BufferPoolMXBean.class
            )) {
            if (pool
                .getName()
                .equals(DIRECT_MEMORY_BEAN_NAME)) {
                return pool;
            }
        }
        throw new IxdaRoRuntimeException("Could not access direct memory MX Bean.");
    }

    /**
     * Returns the maximum allowed off-heap memory.
     *
     * @return the maximum allowed off-heap memory in bytes
     */
    public static long getMaxDirectMemory() {
        return PlatformOperations.maxDirectMemory();
    }

    // Reserves 32 MiB (33554432), 16 MiB (16777216) and 8 MiB (8388608), printing the pool
    // statistics after each step. It then releases the three reservations, one call each.
    public static void main(final String[] params) {
        final PrintStream printer = System.out;

        printer.println(getMaxDirectMemory());

        reserveMemory(33554432);
        printer.println(getReservedMemory());
        printer.println(getTotalCapacity());
        printer.println(getCount());

        reserveMemory(16777216);
        printer.println(getReservedMemory());
        printer.println(getTotalCapacity());
        printer.println(getCount());

        reserveMemory(8388608);
        printer.println(getReservedMemory());
        printer.println(getTotalCapacity());
        printer.println(getCount());

        // Each reservation is released by its own call, so that the buffer count, and the page
        // padding of each, return to their starting values.
        unreserveMemory(33554432);
        unreserveMemory(16777216);
        unreserveMemory(8388608);

        printer.println(getReservedMemory());
        printer.println(getTotalCapacity());
        printer.println(getCount());
    }

    /**
     * Reserves memory in the JVM direct memory manager.
     * <p>
     * Usage of this method can cause an {@link OutOfMemoryError} instead of blocking allocation if
     * allocation would cause the total reserved budget to overflow.
     *
     * @param bytes number of bytes to reserve
     */
    public static void reserveMemory(final int bytes) {
        // The argument is an int, so a single call can reserve at most Integer.MAX_VALUE bytes.
        // Larger budgets need several calls.
        PlatformOperations.reserveMemory(bytes);
    }

    /**
     * Unreserves memory in the JVM direct memory manager, making it available again.
     *
     * @param bytes number of byte to unreserve
     */
    public static void unreserveMemory(final int bytes) {
        // Must mirror an earlier reserveMemory with the same byte count, because
        // PlatformOperations pads both calls in the same way.
        PlatformOperations.unreserveMemory(bytes);
    }
}
