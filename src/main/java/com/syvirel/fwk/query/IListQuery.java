package com.syvirel.fwk.query;

import java.util.List;

/**
 * A query whose result is a list of rows, read one page at a time.
 *
 * @param <T> Row type.
 */
public interface IListQuery<T> extends IQuery<List<T>> {

	/**
	 * @return the index of the first row of the result to return
	 */
	int getFirstResult();

	/**
	 * @return the maximum number of rows to return
	 */
	int getMaxResults();

	/**
	 * @param firstResult the index of the first row of the result to return
	 */
	void setFirstResult(int firstResult);

	/**
	 * @param maxResults the maximum number of rows to return
	 */
	void setMaxResults(int maxResults);

}
