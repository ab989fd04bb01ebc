/*
 * Checks the Windows platform helpers. Outside Windows there is no platform instance, and loading
 * the native library fails with its name in the message. On any system, logical processor records
 * written by hand into native memory decode to the expected text, and unknown codes decode to the
 * unknown labels.
 */
package com.selsaren.platform.win;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.selsaren.jna.impl.SaferNative;
import com.selsaren.platform.win.WindowsPlatform.CacheDescriptorWrapper;
import com.selsaren.platform.win.WindowsPlatform.ProcessorInformationWrapper;
import com.sun.jna.Memory;
import com.sun.jna.Platform;
import com.sun.jna.win32.W32APIOptions;

public class WindowsPlatformTest {

	@Test
	public void testNoInstanceOutsideWindows() {
		// The assertions only run outside Windows; on Windows the test passes without checking.
		if (!Platform.isWindows()) {
			assertNull(WindowsPlatform.getInstance());
			// the library the constructor loads fails with its name
			final IllegalStateException e = assertThrows(IllegalStateException.class,
					() -> SaferNative.loadLibrary("kernel32", Kernel32.class, W32APIOptions.UNICODE_OPTIONS));
			// The message names the library that failed to load.
			assertTrue(e.getMessage().contains("kernel32"));
		}
	}

	/** Decodes GetLogicalProcessorInformation records written into native memory. */
	@Test
	public void testDecodeProcessorInformation() {
		// Three records are laid out back to back, each SIZE bytes long.
		final int size = ProcessorInformationWrapper.SIZE;
		final Memory buffer = new Memory(3L * size);
		// Native memory is zeroed first, so every field not set below reads as 0.
		buffer.clear();
		// processor mask at 0, relationship at 8, union at 16
		buffer.setLong(0, 0b1010);
		// Relationship 0 with byte 1 in the union decodes as a core with hyperthreading; mask
		// 0b1010 has bits 1 and 3 set, so processors [1, 3].
		buffer.setInt(8, 0);
		buffer.setByte(16, (byte) 1);
		buffer.setLong(size, 0xF);
		// Relationship 1 with 2 in the union is NUMA node 2; mask 0xF gives processors 0 to 3.
		buffer.setInt(size + 8, 1);
		buffer.setInt(size + 16, 2);
		buffer.setLong(2 * size, 0b11);
		// Relationship 2 is a cache record: level byte 2 gives L2, 64 at offset 18 is the line
		// size, 262144 at offset 20 the cache size, and the type at offset 24 is data; mask 0b11
		// gives processors 0 and 1.
		buffer.setInt(2 * size + 8, 2);
		buffer.setByte(2 * size + 16, (byte) 2);
		buffer.setByte(2 * size + 17, (byte) 8);
		buffer.setShort(2 * size + 18, (short) 64);
		buffer.setInt(2 * size + 20, 262144);
		buffer.setInt(2 * size + 24, CacheDescriptorWrapper.CACHE_TYPE_DATA);

		assertEquals("RelationProcessorCore: processors=[1, 3], hyperthreading enabled",
				new ProcessorInformationWrapper(buffer, 0).toString());
		assertEquals("RelationNumaNode: processors=[0, 1, 2, 3], NUMA node: 2",
				new ProcessorInformationWrapper(buffer, size).toString());
		assertEquals("RelationCache: processors=[0, 1], cache: level=L2, type=CacheData, lineSize=64, cacheSize=262144",
				new ProcessorInformationWrapper(buffer, 2 * size).toString());
		// Codes outside the known ranges decode to the unknown labels: relationship 7, cache level
		// 4 and cache type 4.
		assertEquals("RelationUnkown", ProcessorInformationWrapper.decodeRelationShip(7));
		assertEquals("CacheLevelUnknown", CacheDescriptorWrapper.decodeCacheLevel((byte) 4));
		assertEquals("CacheTypeUnknown", CacheDescriptorWrapper.decodeCacheType(4));
	}

}
