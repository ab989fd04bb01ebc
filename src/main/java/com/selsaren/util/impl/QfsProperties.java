/*
 * Helpers for java.util.Properties: copying one together with its defaults, loading one from a
 * class path resource, building one from key-value strings, and reading a key from a possibly null
 * Properties.
 */
package com.selsaren.util.impl;

import com.ixdaro.fwk.IxdaRoRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Properties;

public class QfsProperties {

	private QfsProperties() {
		super();
	}

	public final static Properties clone(final Properties props) {
	  if (props == null) {
		return null;
	  }
	  // propertyNames also yields names reachable only through the defaults chain; each such name
	  // is copied with its resolved value into one flat defaults object.
	  final Enumeration<?> propertyNames = props.propertyNames();
	  final Properties defaultProps = new Properties();
	  while (propertyNames.hasMoreElements()) {
		final Object propName = propertyNames.nextElement();
		if (propName instanceof String && !props.containsKey(propName)) {
		  defaultProps.put(propName, props.getProperty((String) propName));
		}
	  }
	  final Properties clone = new Properties(defaultProps);
	  // Direct entries go into the clone's own table, so getProperty on the clone resolves each
	  // name as on the source.
	  clone.putAll(props);
	  return clone;
	}

	/**
	 * Tests if a class path resource exists
	 */
	public static boolean hasProperties(final String propName) {
	  return QfsFiles.hasResource(propName);
	}

	public static Properties loadProperties(String propertyFile) throws IxdaRoRuntimeException {
	  final Properties prop = new Properties();
	  try (InputStream in = QfsFiles.getResourceAsStream(propertyFile)) {
		prop.load(in);
		return prop;
	  } catch (final MalformedURLException e) {
		throw new IxdaRoRuntimeException("Cannot find properties file: " + propertyFile, e);
	  } catch (IOException e) {
		throw new IxdaRoRuntimeException(e);
	  }
	}

	/** Transform the given key value arrays into a Properties object. */
	public static Properties toProps(final String... props) {
	  final Properties properties = new Properties();
	  QfsArrays.<String, String>mutableMap((Object[]) props).forEach(properties::setProperty);
	  return properties;
	}

	public static String getProperty(final Properties props, final String key) {
	  // A null props yields null instead of throwing.
	  return null == props ? null : props.getProperty(key);
	}

}
