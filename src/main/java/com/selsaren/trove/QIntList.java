package com.selsaren.trove;

import gnu.trove.list.TIntList;

/**
 * A {@link TIntList} with an unchecked read.
 */
public interface QIntList extends TIntList {

	/**
	 * Reads the value at the given offset without checking the bounds.
	 *
	 * @param offset offset of the value
	 * @return the value at the offset
	 */
	int getQuick(int offset);

}
