package com.selsaren.msg.csv.impl;

import com.selsaren.msg.csv.IParserResource;

/**
 * Thread of a {@link ParserThreadPool}, owning the buffers its parser tasks reuse.
 */
public class ParserThread extends Thread {

	/** the buffers of this thread */
	protected final ParserResource resource;

	/**
	 * Constructor
	 * @param target the runnable of the thread
	 * @param name the thread name
	 * @param bufferSize the size of the byte buffer
	 */
	public ParserThread(Runnable target, String name, int bufferSize) {
		super(target, name);
		this.resource = new ParserResource(bufferSize);
	}

	/** @return the buffers of this thread */
	public IParserResource getResource() {
		return resource;
	}

}
