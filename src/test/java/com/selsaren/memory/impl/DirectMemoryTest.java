/*
 * Checks the direct memory counters against real direct buffers. It allocates a 64 KiB buffer and
 * watches the count and reserved memory grow. It then reserves and releases 1 MiB by hand, and
 * destroys the buffer to bring the reservation back to its baseline.
 */
package com.selsaren.memory.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

public class DirectMemoryTest {

	@Test
	public void testDirectBuffersAndReservations() {
		// Baselines are read first because other direct buffers may already exist in the JVM;
		// every later check is relative to them.
		final long count = DirectMemory.getCount();
		final long reserved = DirectMemory.getReservedMemory();
		// 1 << 16 is 65,536 bytes.
		final ByteBuffer buffer = ByteBuffer.allocateDirect(1 << 16);
		assertEquals(count + 1, DirectMemory.getCount());
		assertTrue(DirectMemory.getTotalCapacity() >= 1 << 16);
		assertNotEquals(0L, PlatformOperations.getOffHeapMemoryAddress(buffer));
		assertTrue(DirectMemory.getMaxDirectMemory() > 0);

		final long withBuffer = DirectMemory.getReservedMemory();
		// Allocating the buffer reserves exactly its 65,536 bytes.
		assertEquals(reserved + (1 << 16), withBuffer);
		// 1 << 20 is 1,048,576 bytes, reserved and then released without any buffer, so the total
		// moves up and back by that amount.
		DirectMemory.reserveMemory(1 << 20);
		assertEquals(withBuffer + (1 << 20), DirectMemory.getReservedMemory());
		DirectMemory.unreserveMemory(1 << 20);
		assertEquals(withBuffer, DirectMemory.getReservedMemory());

		PlatformOperations.destroyBuffer(buffer);
		// Destroying the buffer releases its 65,536 bytes, bringing the reservation back to the
		// first baseline.
		assertEquals(reserved, DirectMemory.getReservedMemory());

		// A read-only view is destroyed through the buffer it was made from.
		PlatformOperations.destroyBuffer(ByteBuffer.allocateDirect(1 << 16).asReadOnlyBuffer());
		// The view's underlying 65,536 bytes are released too, so the reservation returns to the
		// baseline.
		assertEquals(reserved, DirectMemory.getReservedMemory());
	}

}
