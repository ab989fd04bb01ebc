package com.selsaren.msg.csv;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.syvirel.fwk.format.IParser;

/**
 * Reads the fields of the current line of a CSV file.
 * <p>
 * A reader is handed to a message for one line only, and is reused for the next one.
 */
public interface ILineReader {

	/**
	 * @return the file of the current line
	 */
	IFileInfo<?> getCurrentFile();

	/**
	 * @return the number of columns
	 */
	int getColumnCount();

	/**
	 * @param index the column index
	 * @return the length of the trimmed field
	 */
	int getLength(int index);

	/**
	 * @return the index of the current line in its file
	 */
	long getLineIndex();

	/**
	 * @param index the column index
	 * @return a view of the trimmed field, valid until the line changes
	 */
	CharSequence readSequence(int index);

	/**
	 * @param index the column index
	 * @return the trimmed field, with quote escapes removed
	 */
	String read(int index);

	/**
	 * @return every field, as {@link #read(int)} gives it
	 */
	String[] readAll();

	/**
	 * @param index the column index
	 * @param value the value to compare
	 * @return whether the trimmed field equals the value
	 */
	boolean equals(int index, String value);

	/**
	 * @param columnIndex the column index
	 * @return the field as an Integer, or <code>null</code> if it is empty
	 * @throws NumberFormatException if the field is not a number
	 */
	Integer parseInteger(int columnIndex) throws NumberFormatException;

	/**
	 * @param columnIndex the column index
	 * @return the field as a Short, or <code>null</code> if it is empty
	 * @throws NumberFormatException if the field is not a number
	 */
	Short parseShort(int columnIndex) throws NumberFormatException;

	/**
	 * @param columnIndex the column index
	 * @return the field as a Long, or <code>null</code> if it is empty
	 * @throws NumberFormatException if the field is not a number
	 */
	Long parseLong(int columnIndex) throws NumberFormatException;

	/**
	 * @param columnIndex the column index
	 * @return the field as a Double, or <code>null</code> if it is empty
	 * @throws NumberFormatException if the field is not a number
	 */
	Double parseDouble(int columnIndex) throws NumberFormatException;

	/**
	 * @param columnIndex the column index
	 * @return the field as a Float, or <code>null</code> if it is empty
	 * @throws NumberFormatException if the field is not a number
	 */
	Float parseFloat(int columnIndex) throws NumberFormatException;

	/**
	 * @param columnIndex the column index
	 * @param parser the parser of the field
	 * @return the parsed field, or <code>null</code> if it is empty
	 * @throws IxdaRoRuntimeException if the parser fails
	 */
	<T> T parse(int columnIndex, IParser<T> parser) throws IxdaRoRuntimeException;

}
