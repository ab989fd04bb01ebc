package com.ixdaro.properties;

/**
 * A property of the platform, read from the system properties under its key.
 */
public interface IIxdaRoProperty {

	/**
	 * @return the key of the property, matched as written
	 */
	String getKey();

}
