package com.selsaren.msg.csv;

import java.io.IOException;
import java.nio.channels.ReadableByteChannel;

/**
 * Gives access to the content of one CSV file.
 *
 * @param <I> the type of the file identifier
 */
public interface ICsvDataProvider<I> {

	/**
	 * @return information on the file
	 */
	IFileInfo<I> getFileInfo();

	/**
	 * @return a new channel on the bytes of the file, to be closed by the caller
	 * @throws IOException if the file cannot be opened
	 */
	ReadableByteChannel openReadableByteChannel() throws IOException;

}
