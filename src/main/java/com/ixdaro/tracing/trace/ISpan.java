package com.ixdaro.tracing.trace;

import java.util.concurrent.ForkJoinTask;

/**
 * Interface to implement to trace an execution.
 */
public interface ISpan {
  /**
   * Starts the tracing of the execution of a task.
   *
   * @param task the task to trace.
   */
  default void start(final ForkJoinTask<?> task) {
    // Do nothing.
  }

  /**
   * Stops the tracing of the execution of a task.
   */
  default void stop() {
    // Do nothing.
  }
}
