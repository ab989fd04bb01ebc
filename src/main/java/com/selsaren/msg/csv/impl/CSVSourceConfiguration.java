/*
 * Holds the settings a CSV source reads: parser thread count, buffer size and synchronous mode.
 * The no-argument constructor computes defaults, and the Properties constructor overrides them
 * from string-valued properties. Getters, setters and a case-insensitive getProperty lookup expose
 * them.
 */
package com.selsaren.msg.csv.impl;

import com.selsaren.msg.csv.ICSVSourceConfiguration;

import java.util.Properties;

/**
 * Default implementation of {@link ICSVSourceConfiguration}
 * 
 */
public class CSVSourceConfiguration implements ICSVSourceConfiguration {

	protected int parserThreads;
	protected int bufferSize;
	protected boolean synchronousMode;
	
	public CSVSourceConfiguration() {
		super();
		// Half the processors clamped to between 2 and 8: 1 core gives 2, 4 cores give 2, 12 give
		// 6, 32 give 8.
		this.parserThreads = Math.max(2, Math.min(Runtime.getRuntime().availableProcessors() / 2, 8));
		this.bufferSize = 64;
		this.synchronousMode = false;
	}

	public CSVSourceConfiguration(Properties props) {
		this();
		
		if (props != null) {
			final String parserProp = getStringProperty(props, "parserThreads");
			if (parserProp != null) {
				// A non-numeric value throws NumberFormatException from the constructor.
				this.parserThreads = Integer.parseInt(parserProp);
			}
			
			final String bufferProp = getStringProperty(props, "bufferSize");
			if (bufferProp != null) {
				this.bufferSize = Integer.parseInt(bufferProp);
			}
			
			final String synchronousProp = getStringProperty(props, "synchronousMode");			
			if (synchronousProp != null) {
				// Only "true" in any letter case gives true; any other text gives false.
				this.synchronousMode = Boolean.parseBoolean(synchronousProp);
			}
		}
	}
	
	/**
	 * Gets the given property as a String
	 * 
	 * @param props
	 * @param propName
	 * @return value, if it is a String <br/>
	 * null, if the property is not set
	 * @throws IllegalArgumentException if the property has a non-String value
	 */
	protected String getStringProperty(Properties props, String propName) {
		// getProperty returns null for a non-String value stored with put, so the second lookup
		// tells an absent key from one of the wrong type.
		final String prop = props.getProperty(propName);
		if (prop != null) {
			return prop;
		}
		
		final Object objectProp = props.get(propName);
		if (objectProp != null) {
			throw new IllegalArgumentException("Property " + propName + " is not a String but a " + objectProp.getClass() + ", and cannot be read.");
		}
		
		return null;
	}
	
	@Override
	public int getParserThreads() {
		return parserThreads;
	}

	@Override
	public int getBufferSize() {
		return bufferSize;
	}

	@Override
	public boolean getSynchronousMode() {
		return synchronousMode;
	}
	
	public void setParserThreads(int parserThreads) {
		this.parserThreads = parserThreads;
	}
	
	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}
	
	public void setSynchronousMode(boolean synchronousMode) {
		this.synchronousMode = synchronousMode;
	}
	
	@Override
	public Object getProperty(final String propertyName) {
		// Names match ignoring case here, while the Properties constructor needs the exact keys.
		if ("parserThreads".equalsIgnoreCase(propertyName)) {
			return getParserThreads();
		} else if ("bufferSize".equalsIgnoreCase(propertyName)) {
			return getBufferSize();
		} else if ("synchronousMode".equalsIgnoreCase(propertyName)) {
			return getSynchronousMode();
		} else {
			throw new IllegalArgumentException("Property '" + propertyName + "' is unknown.");
		}
	}
}
