package com.selsaren.msg.csv;

/**
 * Configuration of an {@link ICSVSource}.
 */
public interface ICSVSourceConfiguration {

	/**
	 * @return the number of parser threads
	 */
	int getParserThreads();

	/**
	 * @return the size of the buffer of each parser thread, in KiB
	 */
	int getBufferSize();

	/**
	 * @return whether each file is parsed before the next one is opened
	 */
	boolean getSynchronousMode();

	/**
	 * @param propertyName the name of a property
	 * @return the value of the property
	 */
	Object getProperty(String propertyName);

}
