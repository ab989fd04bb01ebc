package com.selsaren.jna.impl;

import com.sun.jna.Library;
import com.sun.jna.Native;

import java.util.Map;

/**
 * Loads native libraries through JNA, turning a load failure into an unchecked exception.
 */
public final class SaferNative {

	private SaferNative() {}

	/**
	 * @param name the name of the native library
	 * @param iface the interface mapping its functions
	 * @param options the JNA options
	 * @return the loaded library
	 * @throws IllegalStateException naming the library when it cannot be loaded
	 */
	public static <T extends Library> T loadLibrary(String name, Class<T> iface, Map<String, ?> options) {
		try {
			return Native.load(name, iface, options);
		} catch (final LinkageError e) {
			throw new IllegalStateException("Could not load the native library " + name + ".", e);
		}
	}

}
