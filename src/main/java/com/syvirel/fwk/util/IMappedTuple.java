package com.syvirel.fwk.util;

import java.util.Map;

/**
 * A tuple of values read and written by key, its keys being held by an
 * {@link IMappedTupleFactory}. Entries cannot be removed.
 */
public interface IMappedTuple extends Map<String, Object> {

}
