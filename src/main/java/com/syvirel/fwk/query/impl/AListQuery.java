package com.syvirel.fwk.query.impl;

import com.syvirel.fwk.query.IListQuery;

import java.util.List;

/**
 * Base class of the {@link IListQuery} entities.
 * 
 * @param <T> Row type.
 *
 */
public abstract class AListQuery<T> extends AQuery<List<T>> implements IListQuery<T> {

	/** Serial UID. */
	private static final long serialVersionUID = 6165452500117419457L;

	/** The index of the first row of the result to return */
	protected int firstResult;

	/** The maximum number of rows to return. */
	protected int maxResults;

	/** Constructor. */
	public AListQuery() {
		// The defaults are first row 0 and maxResults -1. The setters accept any int without
		// checking.
		this.firstResult = 0;
		this.maxResults  = -1;
	}

	/**
	 * Constructor.
	 * 
	 * @param firstResult Index of the first row.
	 * @param maxResults  Maximum number of rows.
	 */
	public AListQuery(int firstResult, int maxResults) {
		this.firstResult = firstResult;
		this.maxResults  = maxResults;
	}

	@Override
	public int getFirstResult() {
		return firstResult;
	}

	@Override
	public int getMaxResults() {
		return maxResults;
	}
	
	@Override
	public void setFirstResult(int firstResult) {
		this.firstResult = firstResult;
	}

	@Override
	public void setMaxResults(int resultMax) {
		this.maxResults = resultMax;
	}


	@Override
	public abstract String getType();


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;

		result = prime * result + firstResult;
		result = prime * result + maxResults;

		return result;
	}

	/**
	 * Equality covers only firstResult, maxResults and the exact runtime class. A subclass with
	 * extra state needs its own equals and hashCode to tell instances apart.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;

		AListQuery<?> other = (AListQuery<?>) obj;
		
		if (firstResult != other.firstResult)
			return false;

		if (maxResults != other.maxResults)
			return false;

		return true;
	}
}
