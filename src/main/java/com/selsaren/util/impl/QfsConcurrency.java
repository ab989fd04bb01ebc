package com.selsaren.util.impl;

import com.ixdaro.fwk.IxdaRoRuntimeException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;
import java.util.concurrent.CountedCompleter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinTask;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Class providing methods related to concurrency */
public final class QfsConcurrency {

	private static final Logger logger = Logger.getLogger(QfsConcurrency.class.getName());

	/**
	 * Safe version of {@link ForkJoinTask#invokeAll(ForkJoinTask...)} with two tasks. It is forbidden to throw
	 * exceptions in {@link ForkJoinPool} tasks as it may cause an unrecoverable state of the thread even outside the
	 * submitted task. However calling {@link ForkJoinTask#invokeAll(ForkJoinTask...)} can throw an exception before
	 * all the tasks are fully finished. That is why this extra method exists: This safe version of
	 * {@code invokeAll(task1, task2)} guarantees that the exception from forked task (task2) are handled.
	 *
	 * @param task1 the task invoked in the current thread
	 * @param task2 the task forked
	 */
	public static void safeInvokeAll(final ForkJoinTask<?> task1, final ForkJoinTask<?> task2) {
	  // Forking task2 before running task1 lets another worker steal it while the current thread
	  // is busy with task1.
	  task2.fork();
	  task1.quietlyInvoke();
	  // Whatever task1's outcome, task2 is joined before anything is thrown, so no forked work is
	  // still running when this method exits.
	  if (task1.isCompletedAbnormally()) {
	    final Throwable ex = task1.getException();
	    task2.quietlyJoin();
	    // The identity check matters because Throwable.addSuppressed rejects the throwable itself
	    // with an IllegalArgumentException, which would hide both failures.
	    if (task2.isCompletedAbnormally() && task2.getException() != ex) {
	      ex.addSuppressed(task2.getException());
	    }
	    UnsafeUtil.throwException(ex);
	  } else {
	    task2.quietlyJoin();
	    if (task2.isCompletedAbnormally()) {
	      UnsafeUtil.throwException(task2.getException());
	    }
	  }
	}

	/**
	 * Safe version of {@link ForkJoinTask#invokeAll(ForkJoinTask...)}. It is forbidden to throw exceptions in
	 * {@link ForkJoinPool} tasks as it may cause an unrecoverable state of the thread even outside the submitted task.
	 * However calling {@link ForkJoinTask#invokeAll(ForkJoinTask...)} can throw an exception before all the tasks are
	 * fully finished. That is why this extra method exists: This safe version of {@code invokeAll(tasks)} guarantees
	 * that the exceptions from the forked tasks are handled.
	 *
	 * @param tasks array
	 */
	public static void safeInvokeAll(final ForkJoinTask<?>... tasks) throws NullPointerException {
	  // The first failure seen becomes the primary throwable. Every later, distinct one is
	  // attached to it as suppressed.
	  Throwable ex = null;

	  // With an empty array, last is -1 and both loops are skipped, so nothing is thrown. A null
	  // array fails here with NullPointerException.
	  final int last = tasks.length - 1;
	  // Walks from the end so every task except index 0 is forked before index 0 runs in the
	  // current thread.
	  for (int i = last; i >= 0; --i) {
	    final ForkJoinTask<?> t = tasks[i];
	    // A null entry only records an exception. The remaining tasks are still forked and joined,
	    // so none is abandoned.
	    if (t == null) {
	      if (ex == null) {
	        ex = new NullPointerException();
	      }
	    } else if (i != 0) {
	      t.fork();
	    } else {
	      t.quietlyInvoke();
	      if (t.isCompletedAbnormally()) {
	        final Throwable e = t.getException();
	        if (ex == null) {
	          ex = e;
	        } else if (ex != e) {
	          ex.addSuppressed(e);
	        }
	      }
	    }
	  }

	  // Joins the forked tasks from index 1 onwards, even after a failure, and throws only once
	  // all have finished.
	  for (int i = 1; i <= last; ++i) {
	    final ForkJoinTask<?> t = tasks[i];
	    if (t != null) {
	      t.quietlyJoin();
	      if (t.isCompletedAbnormally()) {
	        final Throwable e = t.getException();
	        if (ex == null) {
	          ex = e;
	        } else if (ex != e) {
	          ex.addSuppressed(e);
	        }
	      }
	    }
	  }

	  if (ex != null) {
	    UnsafeUtil.throwException(ex);
	  }
	}

	/**
	 * Safe version of {@link ForkJoinTask#invokeAll(Collection)}. It is forbidden to throw exceptions in
	 * {@link ForkJoinPool} tasks as it may cause an unrecoverable state of the thread even outside the submitted task.
	 * However calling {@link ForkJoinTask#invokeAll(Collection)} can throw an exception before all the tasks are fully
	 * finished. That is why this extra method exists: This safe version of {@code invokeAll(tasks)} guarantees that the
	 * exceptions from the forked tasks are handled.
	 *
	 * @param tasks the tasks to invoke
	 * @return the given Collection
	 */
	public static <T extends ForkJoinTask<?>> Collection<T> safeInvokeAll(final Collection<T> tasks)
	  throws NullPointerException {
	  // Random-access lists are walked in place with get(i). Any other collection is copied into
	  // an array and handled by the varargs overload, so both paths share the same ordering and
	  // error rules.
	  if (tasks instanceof RandomAccess && tasks instanceof List) {
	    final List<? extends ForkJoinTask<?>> ts = (List<? extends ForkJoinTask<?>>) tasks;
	    Throwable ex = null;
	    final int last = ts.size() - 1;
	    for (int i = last; i >= 0; --i) {
	      final ForkJoinTask<?> t = ts.get(i);
	      if (t == null) {
	        if (ex == null) {
	          ex = new NullPointerException();
	        }
	      } else if (i != 0) {
	        t.fork();
	      } else {
	        t.quietlyInvoke();
	        if (t.isCompletedAbnormally()) {
	          final Throwable e = t.getException();
	          if (ex == null) {
	            ex = e;
	          } else if (ex != e) {
	            ex.addSuppressed(e);
	          }
	        }
	      }
	    }
	    for (int i = 1; i <= last; ++i) {
	      final ForkJoinTask<?> t = ts.get(i);
	      if (t != null) {
	        t.quietlyJoin();
	        if (t.isCompletedAbnormally()) {
	          final Throwable e = t.getException();
	          if (ex == null) {
	            ex = e;
	          } else if (ex != e) {
	            ex.addSuppressed(e);
	          }
	        }
	      }
	    }
	    if (ex != null) {
	      UnsafeUtil.throwException(ex);
	    }
	  } else {
	    safeInvokeAll(tasks.toArray(new ForkJoinTask[tasks.size()]));
	  }
	  // The same collection instance is returned, with its tasks completed.
	  return tasks;
	}

	/**
	 * Safe version of {@link ForkJoinPool#invokeAll(Collection)}
	 */
	public static void safeInvokeAll(final ForkJoinPool pool,
	  final Collection<? extends ForkJoinTask<?>> tasks) {
	  // A null collection is a no-op rather than an error.
	  if (tasks == null) {
	    return;
	  }
	  if (tasks instanceof RandomAccess && tasks instanceof List) {
	    // Inside a pool worker the fork/join path is used. Outside, tasks go to the given pool and
	    // the caller thread only waits.
	    if (ForkJoinTask.inForkJoinPool()) {
	      safeInvokeAll(tasks);
	    } else {
	      final List<? extends ForkJoinTask<?>> ts = (List<? extends ForkJoinTask<?>>) tasks;
	      final int numTasks = ts.size();
	      Throwable ex = null;
	      for (int i = 0; i < numTasks; ++i) {
	        final ForkJoinTask<?> t = ts.get(i);
	        if (t == null) {
	          if (ex == null) {
	            ex = new NullPointerException();
	          }
	        } else {
	          // All tasks are submitted before any join so they can run in parallel. Joining in
	          // list order then collects every failure.
	          pool.submit(t);
	        }
	      }
	      for (int i = 0; i < numTasks; ++i) {
	        final ForkJoinTask<?> t = ts.get(i);
	        if (t == null) {
	          continue;
	        }
	        t.quietlyJoin();
	        if (t.isCompletedAbnormally()) {
	          final Throwable e = t.getException();
	          if (ex == null) {
	            ex = e;
	          } else if (ex != e) {
	            ex.addSuppressed(e);
	          }
	        }
	      }
	      if (ex != null) {
	        UnsafeUtil.throwException(ex);
	      }
	    }
	  } else {
	    safeInvokeAll(pool, tasks.toArray(new ForkJoinTask[tasks.size()]));
	  }
	}

	/**
	 * Safe version of {@link ForkJoinPool#invokeAll(Collection)}
	 */
	public static void safeInvokeAll(final ForkJoinPool pool, final ForkJoinTask<?>... tasks) {
	  if (tasks == null) {
	    return;
	  }

	  // Same split as the collection overload: fork/join inside a worker, submit-then-join
	  // outside.
	  if (ForkJoinTask.inForkJoinPool()) {
	    safeInvokeAll(tasks);
	  } else {
	    final int numTasks = tasks.length;
	    Throwable ex = null;
	    for (int i = 0; i < numTasks; ++i) {
	      final ForkJoinTask<?> t = tasks[i];
	      if (t == null) {
	        if (ex == null) {
	          ex = new NullPointerException();
	        }
	      } else {
	        pool.submit(t);
	      }
	    }
	    for (int i = 0; i < numTasks; ++i) {
	      final ForkJoinTask<?> t = tasks[i];
	      if (t == null) {
	        continue;
	      }
	      t.quietlyJoin();
	      if (t.isCompletedAbnormally()) {
	        final Throwable e = t.getException();
	        if (ex == null) {
	          ex = e;
	        } else if (ex != e) {
	          ex.addSuppressed(e);
	        }
	      }
	    }
	    if (ex != null) {
	      UnsafeUtil.throwException(ex);
	    }
	  }
	}

	/**
	 * {@link ForkJoinTask#fork()} all the given tasks in the order they appear.
	 *
	 * @param tasks list of tasks to fork
	 */
	public static void forkAll(final List<? extends ForkJoinTask<?>> tasks) throws NullPointerException {
	  // A null list is a no-op. A null element records an exception that is thrown only after
	  // every non-null task has been forked.
	  if (tasks != null) {
	    Throwable ex = null;

	    final int tasksLen = tasks.size();
	    for (int i = 0; i < tasksLen; ++i) {
	      final ForkJoinTask<?> t = tasks.get(i);
	      if (t == null) {
	        if (ex == null) {
	          ex = new NullPointerException();
	        }
	      } else {
	        t.fork();
	      }
	    }

	    if (ex != null) {
	      UnsafeUtil.throwException(ex);
	    }
	  }
	}

	/**
	 * Submits all the given tasks in the given pool in the order they appear.
	 *
	 * @param pool  used to execute tasks
	 * @param tasks list of tasks to fork
	 *
	 * @return list of submitted tasks, or an empty list if {@code tasks} is {@code null}
	 */
	public static List<ForkJoinTask<?>> submitAll(final ForkJoinPool pool, final List<Runnable> tasks)
	  throws NullPointerException {
	  // With any null element, the other tasks are still submitted, but the exception is thrown
	  // instead of returning their handles.
	  if (tasks != null) {
	    final List<ForkJoinTask<?>> submittedTasks = new ArrayList<>(tasks.size());

	    Throwable ex = null;

	    final int tasksLen = tasks.size();
	    for (int i = 0; i < tasksLen; ++i) {
	      final Runnable t = tasks.get(i);
	      if (t == null) {
	        if (ex == null) {
	          ex = new NullPointerException();
	        }
	      } else {
	        submittedTasks.add(pool.submit(t));
	      }
	    }

	    if (ex != null) {
	      UnsafeUtil.throwException(ex);
	    }

	    return submittedTasks;
	  } else {
	    return Collections.emptyList();
	  }
	}

	/**
	 * Submits all the given {@link CountedCompleter} to the current {@link ForkJoinPool}. It forks all the task and
	 * computes the first one.
	 *
	 * @param tasks the list of tasks to submit
	 */
	public static void smartForkAll(final CountedCompleter<?>[] tasks) throws NullPointerException {
	  // A null or empty array is a no-op.
	  if (tasks != null && tasks.length > 0) {
	    CountedCompleter<?> firstTask = null;

	    for (final CountedCompleter<?> task : tasks) {
	      if (task != null) {
	        // The first non-null task is kept back and computed directly in the calling thread,
	        // saving one fork. Null elements are skipped without error.
	        if (firstTask == null) {
	          firstTask = task;
	        } else {
	          task.fork();
	        }
	      }
	    }

	    if (firstTask != null) {
	      firstTask.compute();
	    }
	  }
	}

	/** @see ForkJoinPool#managedBlock(ForkJoinPool.ManagedBlocker) */
	public static void managedBlock(final ForkJoinPool.ManagedBlocker managedBlocker) {
	  try {
	    ForkJoinPool.managedBlock(managedBlocker);
	  } catch (final InterruptedException e) {
	    // The interruption becomes an unchecked exception, so callers need no throws clause.
	    throw new IxdaRoRuntimeException(e);
	  }
	}

	/**
	 * @param lock the lock to acquire
	 *
	 * @see QfsConcurrency#managedBlock(ForkJoinPool.ManagedBlocker)
	 * @see ForkJoinPool.ManagedBlocker
	 */
	public static void lockCompensating(final Lock lock) {
	  // On return the lock is held exactly once: either a successful tryLock in isReleasable took
	  // it, or block did, since a failed tryLock acquires nothing. The caller must unlock it.
	  // Returning true from block tells the pool no further blocking is needed.
	  managedBlock(new ForkJoinPool.ManagedBlocker() {
		@Override
		public boolean block() {
		  lock.lock();
		  return true;
		}

		@Override
		public boolean isReleasable() {
		  return lock.tryLock();
		}
	  });
	}

	/**
	 * Submits all the given {@link CountedCompleter} to the current {@link ForkJoinPool}. It forks all the task and
	 * computes the first one.
	 *
	 * @param tasks the list of tasks to submit
	 */
	public static void smartForkAll(final Iterable<? extends CountedCompleter<?>> tasks)
	  throws NullPointerException {
	  // Unlike the array overload, a null Iterable throws NullPointerException here.
	  CountedCompleter<?> firstTask = null;

	  for (final CountedCompleter<?> task : tasks) {
	    if (task != null) {
	      if (firstTask == null) {
	        firstTask = task;
	      } else {
	        task.fork();
	      }
	    }
	  }

	  if (firstTask != null) {
	    firstTask.compute();
	  }
	}

	/**
	 * {@link ForkJoinTask#join()} on all tasks from the last to the first, cancelling the remaining tasks once an
	 * exception is encountered, and throw that exception.
	 *
	 * @param tasks the list of tasks to wait on
	 */
	public static void joinAll(final List<? extends ForkJoinTask<?>> tasks) {
	  joinAll(false, tasks);
	}

	/**
	 * {@link ForkJoinTask#join()} on all tasks from the last to the first regardless the exceptions in each task.
	 * Exceptions are then thrown in the end to reproduce the same behavior as {@link ForkJoinTask#invokeAll(Collection)}
	 * method.
	 *
	 * @param tasks the list of tasks to wait on
	 */
	public static void safeJoinAll(final List<? extends ForkJoinTask<?>> tasks) {
	  joinAll(true, tasks);
	}

	/**
	 * {@link ForkJoinTask#join()} on all tasks from the last to the first and throw the exceptions encountered. If
	 * {@code safe} is {@code false}, the tasks remaining after the first exception are cancelled instead of joined.
	 *
	 * @param safe  whether all tasks are joined even after an exception
	 * @param tasks the list of tasks to wait on
	 */
	protected static void joinAll(final boolean safe, final List<? extends ForkJoinTask<?>> tasks) {
	  if (tasks != null) {
	    Throwable ex = null;

	    final int tasksLen = tasks.size();
	    // Walks from the last task to the first.
	    for (int i = tasksLen - 1; i >= 0; --i) {
	      final ForkJoinTask<?> t = tasks.get(i);
	      // Null entries are skipped without recording an exception.
	      if (t != null) {
	        // In non-safe mode, once a failure is recorded, the remaining earlier tasks are
	        // cancelled without interruption and not joined. Cancel has no effect on tasks that
	        // already completed.
	        if (!safe && ex != null) {
	          t.cancel(false);
	        } else {
	          t.quietlyJoin();
	          if (t.isCompletedAbnormally()) {
	            final Throwable e = t.getException();
	            if (ex == null) {
	              ex = e;
	            } else if (ex != e) {
	              ex.addSuppressed(e);
	            }
	          }
	        }
	      }
	    }

	    if (ex != null) {
	      UnsafeUtil.throwException(ex);
	    }
	  }
	}

	/**
	 * Shutdown the given executor by calling {@link ExecutorService#shutdown()}, then wait for its termination for the
	 * specified time. If at the end of the specified time it is not terminated then call
	 * {@link ExecutorService#shutdownNow()}
	 *
	 * @param pool  the ExecutorService to stop
	 * @param time  the maximum time to wait
	 * @param unit  the time unit of the timeout argument
	 *
	 * @return {@code true} if the pool terminates before calling {@link ExecutorService#shutdownNow()} or
	 * {@code false} otherwise.
	 */
	public static boolean stopExecutor(final ExecutorService pool, final long time, final TimeUnit unit) {
	  return stopExecutors(time, unit, pool);
	}

	/**
	 * Shutdown the given executors by calling {@link ExecutorService#shutdown()}, then wait for their termination for
	 * the specified time. If at the end of the specified time some of them are not terminated then {@link
	 * ExecutorService#shutdownNow()} is called on those {@link ExecutorService}.
	 *
	 * @param time  the maximum time to wait
	 * @param unit  the time unit of the timeout argument
	 * @param pools the List of ExecutorService
	 *
	 * @return {@code true} if all the pool terminates before calling {@link ExecutorService#shutdownNow()} or
	 * {@code false} otherwise.
	 */
	public static boolean stopExecutors(final long time, final TimeUnit unit, final ExecutorService... pools) {
	  // All pools are asked to shut down before any wait, so they wind down concurrently and the
	  // waits below overlap.
	  for (final ExecutorService pool : pools) {
		pool.shutdown();
	  }

	  final boolean[] successes = new boolean[pools.length];
	  Arrays.fill(successes, false);

	  try {
		int successIndex = 0;
		// One time budget in nanoseconds is shared across all pools. With 10 seconds and a first
		// pool that takes 4, the second gets at most 6. Once the budget is used up, the remaining
		// pools are only checked with isTerminated.
		long timeToStop = unit.toNanos(time);
		for (final ExecutorService pool : pools) {
		  if (timeToStop > 0) {
			final long start = System.nanoTime();

			successes[successIndex] = pool.awaitTermination(timeToStop, TimeUnit.NANOSECONDS);
			successIndex++;

			final long end = System.nanoTime();

			timeToStop -= end - start;
		  } else {
			successes[successIndex] = pool.isTerminated();
			successIndex++;
		  }
		}

		for (final boolean success : successes) {
		  if (!success) {
			return false;
		  }
		}
		return true;
	  } catch (final InterruptedException e) {
	    // Restores the interrupt flag, which is cleared when InterruptedException is thrown,
	    // before wrapping.
	    Thread.currentThread().interrupt();
		throw new IxdaRoRuntimeException("Interrupted while shutdown pools", e);
	  } finally {
		// Runs on every exit, including interruption. Any pool not recorded as terminated,
		// including those never checked, gets shutdownNow.
		for (int successIndex = 0; successIndex < pools.length; successIndex++) {
		  if (!successes[successIndex]) {
			final ExecutorService pool = pools[successIndex];
			logger.log(Level.INFO,
			  "Executor " + pool + " did not shut down after " + time + " " + unit + ". Forcing shutdown");
			pool.shutdownNow();
		  }
		}
	  }
	}

	/**
	 * Try to lock repeatedly each lock of the given {@code locks}.
	 * <p>
	 * If it fails to acquire the {@code N}<sup>th</sup> {@link Lock} of the list during the specified timeout then it
	 * releases all the {@code N-1} {@link Lock} locked so far and tries again to lock them all.
	 * <p>
	 * The method will return only when all the {@link Lock} of the list are locked.
	 * <p>
	 * The timeout in milliseconds is randomised to avoid live-locks, computed as
	 * 
	 * <pre>
	 * {@code int
	 * timeout = 100 + rand.nextInt(-10, 10);
	 * }
	 * </pre>
	 * 
	 * @param locks the locks to try to acquire
	 * @throws IxdaRoRuntimeException if any unexpected exception occurs during the processing
	 * @apiNote the list must have a deterministic ordering to prevent deadlocks
	 */
	public static void acquireLocks(final List<? extends Lock> locks) {
	  if (locks.isEmpty()) {
	    return;
	  }
	  final List<Lock> acquiredLocks = new ArrayList<>(locks.size());
	  try {
	    final ThreadLocalRandom rand = ThreadLocalRandom.current();
	    while (true) {
	      for (final Lock lock : locks) {
	        // Each tryLock waits a random 90 to 109 ms (the upper bound of nextInt is exclusive),
	        // so threads contending for the same locks tend not to retry in lockstep.
	        final boolean succeeded = lock.tryLock(100 + rand.nextInt(-10, 10), TimeUnit.MILLISECONDS);
	        if (succeeded) {
	          acquiredLocks.add(lock);
	        } else {
	          // Timeout occurs before all locks were acquired. Unlock all, clear, and try again.
	          QfsConcurrency.releaseLocks(acquiredLocks);
	          // Cleared after release so the next round starts holding nothing.
	          acquiredLocks.clear();
	          break;
	        }
	      }
	      // A non-empty list here means the for loop ran to the end, so every lock is held. An
	      // empty list means a round failed and the loop retries.
	      if (!acquiredLocks.isEmpty()) {
	        break;
	      }
	    }
	  } catch (final InterruptedException ie) {
	    QfsConcurrency.releaseLocks(acquiredLocks);
	    Thread.currentThread().interrupt();
	    throw new IxdaRoRuntimeException("Interrupted while trying to lock stores " + locks, ie);
	  } catch (final Throwable t) {
	    // Any failure, including one thrown by tryLock itself, releases what this call already
	    // holds before wrapping.
	    QfsConcurrency.releaseLocks(acquiredLocks);
	    throw new IxdaRoRuntimeException("Failed while trying to lock stores " + locks, t);
	  }
	}

	/**
	 * Releases all the given {@link Lock}, starting from the end of the list of locks.
	 *
	 * @param locks to release
	 *
	 * @see #acquireLocks(List)
	 */
	public static void releaseLocks(final List<? extends Lock> locks) {
	  if (!locks.isEmpty()) {
		// Releases from the last element to the first, the reverse of acquisition order.
		final ListIterator<? extends Lock> it = locks.listIterator(locks.size());
		while (it.hasPrevious()) {
		  it.previous().unlock();
		}
	  }
	}

	/**
	 * Tries to submit given task:
	 * <ul>
	 *     <li>to the pool of the current thread if this task is a subtask (not root) and the current thread is a
	 *     ForkJoinPool worker</li>
	 *     <li>through {@link ForkJoinTask#fork()} if it is a subtask invoked from a non-ForkJoinPool thread</li>
	 *     <li>by invoking it in the current thread if it is a root task.</li>
	 * </ul>
	 */
	public static void trySubmit(final CountedCompleter<?> task){
	  // Subtask: hand it over to a pool, a root task is invoked directly
	  if(null!=task.getCompleter()) {
		if (null != ForkJoinTask.getPool()) {
		  // the current thread is a worker: submit to its pool
		  ForkJoinTask.getPool().submit(task);
		} else {
		  // Forking from a thread outside any pool queues the task in the common pool.
		  task.fork();
		}
	  }
	  else{
		// A root task runs in the calling thread, which waits for its completion.
		task.invoke();
	  }
	}
}
