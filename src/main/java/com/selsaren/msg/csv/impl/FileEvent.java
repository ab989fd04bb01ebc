/*
 * Carries one change seen on a topic as three collections of data providers: created, modified and
 * deleted. The collections are stored as given, possibly null, and returned unchanged; CSVSource
 * treats a null one as empty and reads only created and modified.
 */
package com.selsaren.msg.csv.impl;

import com.selsaren.msg.csv.ICSVTopic;
import com.selsaren.msg.csv.ICsvDataProvider;
import com.selsaren.msg.csv.IFileEvent;

import java.util.Collection;

/**
 * Simple event impl
 *
 */
public class FileEvent<I,DP extends ICsvDataProvider<I>> implements IFileEvent<I> {
	
	protected final ICSVTopic<I> topic;
	/**
	 * Kept by reference, not copied, so later changes by whoever built the event show through the
	 * getters.
	 */
	protected final Collection<? extends DP> created;
	protected final Collection<? extends DP> modified;
	protected final Collection<? extends DP> deleted;
	
	/**
	 * Constructor
	 * 
	 * @param topic
	 * @param created
	 * @param modified
	 * @param deleted
	 */
	public FileEvent(ICSVTopic<I> topic, 
					Collection<? extends DP> created, 
					Collection<? extends DP> modified,
					Collection<? extends DP> deleted) {
		super();
		this.topic = topic;
		this.created = created;
		this.modified = modified;
		this.deleted = deleted;
	}

	/*
	 * (non-Javadoc)
	 * @see com.selsaren.msg.csv.IFileEvent#created()
	 */
	@Override
	public Collection<? extends DP> created() {
		return created;
	}

	/*
	 * (non-Javadoc)
	 * @see com.selsaren.msg.csv.IFileEvent#modified()
	 */
	@Override
	public Collection<? extends DP> modified() {
		return modified;
	}

	/*
	 * (non-Javadoc)
	 * @see com.selsaren.msg.csv.IFileEvent#deleted()
	 */
	@Override
	public Collection<? extends DP> deleted() {
		return deleted;
	}
	
	@Override
	public ICSVTopic<I> getTopic() {
		return topic;
	}

	@Override
	public String toString() {
		// Calls topic.getName(), so an event built with a null topic throws NullPointerException
		// here.
		return getClass().getSimpleName() + " (topic=" + topic.getName() + ",created=" + created + ", modified=" + modified + ", deleted=" + deleted + ")";
	}

	
}
