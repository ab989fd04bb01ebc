package com.ixdaro.properties;

/**
 * Reads the values of {@link IIxdaRoProperty properties} from the system properties.
 */
public final class PropertyRegistry {

	private PropertyRegistry() {}

	/**
	 * @param property the property to read
	 * @param defaultValue the value returned when the property is not set
	 * @return the boolean value of the property, or the default value when it is unset or blank
	 */
	public static boolean getBoolean(IIxdaRoProperty property, boolean defaultValue) {
		final String value = System.getProperty(property.getKey());
		if (value == null || value.isBlank()) {
			return defaultValue;
		}
		return Boolean.parseBoolean(value.trim());
	}

}
