package com.syvirel.fwk.query;

import com.syvirel.fwk.types.IExtendedPluginValue;

/**
 * Query plugin value interface.
 * <p>
 * This <i>tag</i> interface is used to identify which plugins are query
 * plugins.<br/>
 * Such plugin can be queried with any {@link IQueryable} supporting query
 * of the corresponding <code>type</code>.
 *
 * @see IExtendedPluginValue
 * @see IQueryable
 *
 * @param <ResultType> Type of the result of the query.
 *
 */
public interface IQuery<ResultType> extends IExtendedPluginValue {
	
}
