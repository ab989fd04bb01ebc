package com.selsaren.util.impl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Utilities to reach files and class path resources.
 */
public class QfsFiles {

	private QfsFiles() {}

	/**
	 * @param name the name of a class path resource
	 * @return {@code true} if the resource exists on the class path
	 */
	public static boolean hasResource(String name) {
		return getResource(name) != null;
	}

	/**
	 * Opens a class path resource or, when no resource has that name, the URL it names.
	 *
	 * @param name the name of a class path resource, or a URL
	 * @return the stream of the resource, never {@code null}
	 * @throws java.net.MalformedURLException if the name is neither a resource nor a URL
	 * @throws IOException if the resource can't be opened
	 */
	public static InputStream getResourceAsStream(String name) throws IOException {
		final URL resource = getResource(name);
		return (resource != null ? resource : new URL(name)).openStream();
	}

	private static URL getResource(String name) {
		final ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
		final URL resource = contextLoader == null ? null : contextLoader.getResource(name);
		return resource != null ? resource : QfsFiles.class.getClassLoader().getResource(name);
	}

}
