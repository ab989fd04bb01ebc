package com.selsaren.concurrent.cancellable.impl;

import com.selsaren.concurrent.cancellable.IInterruptor;

/**
 * Base class for cancellable actions without result.
 */
public abstract class CancellableRecursiveAction extends CancellableForkJoinTask<Void> {

	private static final long serialVersionUID = 8228690023173141563L;

	/**
	 * Constructs a new task. If a task is already running in the context of this one and has an interruptor, it
	 * will be used rather than using a new one.
	 */
	public CancellableRecursiveAction() {}

	/**
	 * Constructs a new task using either the provided {@code interruptor} or the one of the current task context if provided.
	 *
	 * @param interruptor the interruptor, will be used only if no task is running in the same context.
	 */
	public CancellableRecursiveAction(final IInterruptor interruptor) {
		super(interruptor);
	}

	/**
	 * The main computation performed by this task.
	 */
	protected abstract void compute();

	@Override
	protected boolean executeTask() {
		compute();
		// Reaching this line means compute returned normally. Any exception it throws propagates
		// through exec instead.
		return true;
	}

	@Override
	public Void getRawResult() { return null; }

	/**
	 * No result is ever stored, so getRawResult always returns null.
	 */
	@Override
	protected void setRawResult(final Void mustBeNull) { }

}
