package com.selsaren.concurrent.cancellable.impl;

import com.ixdaro.fwk.IxdaRoRuntimeException;
import com.selsaren.concurrent.cancellable.IInterruptor;
import com.selsaren.util.impl.UnsafeUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountedCompleter;
import java.util.logging.Logger;

/**
 * A cancellable counted completer that can add/remove children. See {@link #getOrCreateChildrenList()}, {@link #children}, {@link #addChild} and {@link #removeChild} for more
 * information.
 *
 * <p>This class adds to {@link CancellableCountedCompleter} the notion of {@link #children} that can be added or removed during
 * execution. The pending count is used to track the children according to their
 * {@link #addChild(CancellableCountedCompleter) addition} and {@link #removeChild(CancellableCountedCompleter) removal} to and from the list of
 * children.
 *
 * <p>{@link #addChild(CancellableCountedCompleter) addChild()} increments the pending count while {@link #removeChild(CancellableCountedCompleter)
 * removeChild()} decrements it.
 *
 */
public abstract class CancellableCountedCompleterWithChildren<T> extends CancellableCountedCompleter<T> {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(CancellableCountedCompleterWithChildren.class.getName());
	/** Platform-dependent line separator */
	public static final String NEWLINE = System.lineSeparator();

	/**
	 * Children of the current completer. Lazily created, see {@link #getOrCreateChildrenList()}.
	 */
	protected transient volatile List<CancellableCountedCompleter<?>> children = null;

	/**
	 * Creates an instance of {@link CancellableCountedCompleterWithChildren} as the child of another {@link CountedCompleter}.
	 * <p>
	 * If {@code parent} is a {@link CancellableCountedCompleter} then the parent's {@link ExceptionInterruptor
	 * interruptor} will be shared with this new instance. Otherwise, a new interruptor is created.
	 *
	 * @param parent the parent completer
	 */
	public CancellableCountedCompleterWithChildren(final CountedCompleter<?> parent) {
		super(parent);
	}

	/**
	 * Creates an instance of {@link CancellableCountedCompleterWithChildren} given an {@link IInterruptor}. If the provided interruptor is not an instance of
	 * {@link ExceptionInterruptor}, another instance will be used instead.
	 *
	 * @param parent      the task's parent
	 * @param interruptor the interruptor to use
	 */
	protected CancellableCountedCompleterWithChildren(final CountedCompleter<?> parent, final IInterruptor interruptor) {
		super(parent, interruptor);
	}

	/**
	 * Creates an instance of {@link CancellableCountedCompleterWithChildren} as a root task, i.e. without parent.
	 *
	 * @param interruptor the task's interruptor
	 * @see #CancellableCountedCompleterWithChildren(CountedCompleter, IInterruptor)
	 */
	protected CancellableCountedCompleterWithChildren(final IInterruptor interruptor) {
		super(interruptor);
	}

	/**
	 * See {@link CancellableCountedCompleterWithChildren#getOrCreateChildrenList()}
	 *
	 * <p> Adds a new child to this task and increments the pending count.
	 *
	 * @param child the child to be added
	 * @throws NullPointerException if the child is null
	 * @throws IllegalStateException if the child is this task
	 */
	public void addChild(final CancellableCountedCompleter<?> child) {
		if (child == null) {
			throw new NullPointerException("child");
		} else if (child == this) {
			throw new IllegalStateException("Cannot add self as child: " + this);
		}

		// The volatile field is read once so that the null check and the add use the same list.
		List<CancellableCountedCompleter<?>> currentChildren = this.children;

		if (currentChildren == null) {
			// The list might be initialized concurrently
			currentChildren = getOrCreateChildrenList();
		}

		// The child is listed before the count grows, so a concurrent reader may briefly see a
		// listed child that the pending count does not yet include.
		currentChildren.add(child);
		incrementCountAfterAddingChild();
	}

	/**
	 * Method to override to change the behaviour when a child is added to the completer. This method is called in {@link #addChild(CancellableCountedCompleter)}
	 * after the child is added to the {@link #children} list.
	 * <p>
	 * By default, calls {@link #addToPendingCount(int)} with 1.
	 */
	protected void incrementCountAfterAddingChild() {
		// Note that the parent might terminate concurrently before having the chance to perform this increment
		addToPendingCount(1);
	}

	/**
	 * Removes the given child from the list of children.
	 * <p>
	 * If the children list is not initialized, or the {@code child} is not a child of {@code this}, an exception is thrown.
	 *
	 * @param child the child to remove.
	 *
	 * @throws IllegalStateException if the {@code child} is not a child of {@code this}.
	 */
	public void removeChild(final CancellableCountedCompleter<?> child) throws IllegalStateException {
		final List<CancellableCountedCompleter<?>> currentChildren = this.children;
		// The same child may be added twice. Each add increments the count, and each remove drops
		// one occurrence. The exception is thrown before the count is touched, so a failed removal
		// leaves it unchanged.
		if (currentChildren == null || !currentChildren.remove(child)) {
			throw new IllegalStateException("The given child had never been added: " + child);
		}

		decrementCountAfterRemovingChild();
	}

	/**
	 * Method to override to change the behaviour when a child is removed from the completer. This method is called in {@link #removeChild(CancellableCountedCompleter)}
	 * after the child is removed from the {@link #children} list.
	 * <p>
	 * By default, calls {@link #safeDecrementPendingCountUnlessZero(CountedCompleter) safeDecrementPendingCountUnlessZero} on the current object.
	 */
	protected void decrementCountAfterRemovingChild() {
		safeDecrementPendingCountUnlessZero(this);
	}

	/**
	 * Adds the current multi-completer as a child to the given {@code parent}. The behavior depends on the type of the {@code parent} :
	 * <ul>
	 * <li>if it is a {@link CancellableCountedCompleterWithChildren}, the method
	 * {@link #addChild(CancellableCountedCompleter) addChild(this)} is called.</li>
	 * <li>otherwise, increase its {@link #getPendingCount() pending count}.</li>
	 * </ul>
	 *
	 * @param parent the parent to add the current completer for.
	 */
	protected void addAsParentChild(final CountedCompleter<?> parent) {
		if (parent instanceof CancellableCountedCompleterWithChildren) {
			((CancellableCountedCompleterWithChildren<?>) parent).addChild(this);
		} else {
			// A plain parent has no children list and only gets its count raised. A null parent
			// throws NullPointerException here.
			parent.addToPendingCount(1);
		}
	}

	/**
	 * Removes the given child from the list of children. <b>The given {@code child} must be complete or nearly complete</b>
	 * <p>
	 * If the children list is not initialized, or the {@code child} is not a child of {@code this}, an exception is thrown.
	 *
	 * @param child the child to remove
	 * @throws IllegalStateException if the child is not a child of {@code this}
	 */
	public void removeInFlightChild(final CancellableCountedCompleter<?> child) throws IllegalStateException {
		final List<CancellableCountedCompleter<?>> currentChildren = this.children;
		if (currentChildren == null || !currentChildren.remove(child)) {
			throw new IllegalStateException("The given child had never been added: " + child);
		}

		decrementCountAfterRemovingChildInFlight();
	}

	/**
	 * Method to override to change the behaviour when a child is removed from the completer. This method is called in {@link #removeInFlightChild(CancellableCountedCompleter)}
	 * after the child is removed from the {@link #children} list.
	 * <p>
	 * By default, calls {@link #tryComplete()}.
	 */
	protected void decrementCountAfterRemovingChildInFlight() {
		// CountedCompleter.tryComplete decrements the pending count if it is positive and
		// otherwise completes this task. Removing the last in-flight child can therefore trigger
		// onCompletion.
		tryComplete();
	}

	/**
	 * See {@link CancellableCountedCompleterWithChildren#getOrCreateChildrenList()}
	 *
	 * @return the list of children when it is already initialized, or else an empty list
	 */
	public List<CancellableCountedCompleter<?>> getChildren() {
		final List<CancellableCountedCompleter<?>> currentChildren = this.children;
		return currentChildren != null
				? currentChildren
				: Collections.emptyList();
	}

	/**
	 * Creates a list to add the children of that completer if the list does not exist.
	 * Otherwise, returns the existing list without any modifications.
	 *
	 * <p> The list is created by {@link #doCreateChildrenList()} and set with a CAS.
	 *
	 * @return the list of children of this multi-completer, <b>never null</b>
	 */
	public List<CancellableCountedCompleter<?>> getOrCreateChildrenList() {
		List<CancellableCountedCompleter<?>> currentChildren;
		// When the CAS fails, another thread installed a list first. The loop re-reads the field
		// and returns that list, so all callers share one list and the losing list is dropped.
		while ((currentChildren = children) == null) {
			// If the children aren't initialized, create a thread safe list for the children.
			if (casChildren(this, null, currentChildren = doCreateChildrenList())) {
				return currentChildren;
			}
		}
		return currentChildren;
	}

	/**
	 * Creates a synchronized list as children for this multi-completer.
	 *
	 * @return synchronized list to contain and modify the added children
	 */
	protected List<CancellableCountedCompleter<?>> doCreateChildrenList() {
		// The synchronized wrapper makes single add and remove calls from concurrent children
		// atomic.
		return Collections.synchronizedList(new ArrayList<>());
	}

	/**
	 * Memory offset of the children field.
	 */
	private static final long CHILDREN = UnsafeUtil.getFieldOffset(CancellableCountedCompleterWithChildren.class, "children");

	/**
	 * CAS for the children field.
	 */
	protected static final boolean casChildren(final CancellableCountedCompleterWithChildren<?> that,
			final List<CancellableCountedCompleter<?>> expected,
			final List<CancellableCountedCompleter<?>> updated) {
		// The children field only goes from null to a list through this CAS, so once a non-null
		// list is read it stays the list in use.
		return UnsafeUtil.compareAndSwapObject(that, CHILDREN, expected, updated);
	}

	/**
	 * Checks whether the task is done.
	 *
	 * @return true if the task is done, false otherwise.
	 */
	public boolean hasCompletedWork() {
		return this.isDone();
	}

	/**
	 * Returns a detailed description of all the remaining work for this multi-completer.
	 *
	 * @return a String representing the remaining work for this multi-completer
	 */
	public String printPendingCompleters() {
		final PrinterVisitor printer = new PrinterVisitor();
		visitCompletersRecursively(printer);
		printer.completeVisit();
		return printer.getOutput();
	}

	/**
	 * Visits the current multi-completer and its children <b>recursively</b>.
	 *
	 * @param visitor completer visitor for this multi-completer
	 */
	public void visitCompletersRecursively(final CompleterVisitor visitor) {
		// We need to avoid the deep algorithm stack in order to avoid a "java.lang.StackOverflowError"

		// Stack holding elements to visit
		final Deque<Object> deque = new ArrayDeque<>();
		// The walk is iterative with an explicit stack, so very deep task trees cannot overflow
		// the thread stack.
		deque.add(this);
		// Map holding ids of already visited objects
		final Map<CountedCompleter<?>, Integer> visited = new HashMap<>();

		// Marker for the end of a node's children
		final Object depthMarker = new Object();
		int depth = 0;

		Object item;
		while ((item = deque.poll()) != null) {
			// This indicates we finished all children of a node
			if (item == depthMarker) {
				depth--;
				continue;
			}

			// Apart from the depth marker, the deque only ever holds this task and the
			// CancellableCountedCompleterWithChildren instances returned by the visitor.
			final CancellableCountedCompleterWithChildren<?> completer = (CancellableCountedCompleterWithChildren<?>) item;
			final int visitedSize = visited.size();
			// visitedSize is read before the insertion, so an id equal to it means the completer
			// was new. For example, the third distinct completer gets id 2, and this task always
			// gets 0.
			final int completerId = visited.computeIfAbsent(completer, __ -> visitedSize);

			final Collection<CancellableCountedCompleterWithChildren<?>> children;
			if (completerId == visitedSize) {
				children = visitor.visitNewChild(completer, completerId, depth);
			} else {
				// Children returned for an already seen completer are pushed again. A visitor must
				// return null or an empty collection here, or a cycle is walked forever.
				children = visitor.visitSeenChild(completer, completerId, depth);
			}

			if (children != null && !children.isEmpty()) {
				// Marks the end of an item's subtree
				deque.addFirst(depthMarker);
				// Each child is pushed with addFirst, so the children are visited in reverse
				// order. For example, children [a, b] are visited b first, then a.
				depth++;

				// Pushes the children on top of the stack
				children.forEach(deque::addFirst);
			}
		}
	}

	/**
	 * {@link StringBuilder#append(char) Appends} '\t' multiple times to {@code sb}.
	 *
	 * @param sb          the string builder to append to.
	 * @param indentation the number of times '\t' is appended.
	 *
	 * @return {@code sb} for convenience.
	 */
	public static StringBuilder indent(final StringBuilder sb, final int indentation) {
		for (int i = 0; i < indentation; i++) {
			sb.append('\t');
		}
		return sb;
	}

	/**
	 * Safely decrements the given completer's pending count.
	 * <p>
	 * If the pending count is zero, an exception is thrown to explain the situation.
	 *
	 * @param completer to decrement
	 * @throws IxdaRoRuntimeException if the completer pending count is already zero
	 */
	public static void safeDecrementPendingCountUnlessZero(final CountedCompleter<?> completer) throws IxdaRoRuntimeException {
		// decrementPendingCountUnlessZero returns the count before the call, so 0 means nothing
		// was decremented.
		if (completer.decrementPendingCountUnlessZero() == 0) {
			throw new IxdaRoRuntimeException("Could not decrement the pending count of " + completer + " since it is already zero.");
		}
	}

	/**
	 * Adds the {@code child} to the {@code parent} such that the completer will wait for its child to complete in order to finish.
	 *
	 * @param parent the parent multicompleter
	 * @param child  the child multicompleter to add to the parent
	 */
	public static void addChild(final CountedCompleter<?> parent, final CountedCompleter<?> child) {
		// In the fallback case the child is counted but not listed, so it is not seen by
		// getActiveChildren or printPendingCompleters.
		if (parent instanceof CancellableCountedCompleterWithChildren && child instanceof CancellableCountedCompleter) {
			((CancellableCountedCompleterWithChildren<?>) parent).addChild((CancellableCountedCompleter<?>) child);
		} else {
			parent.addToPendingCount(1);
		}
	}

	// ----------------------------------------------------------------
	// Describable tasks elements
	// ----------------------------------------------------------------

	/**
	 * Describe the task by appending information to {@code sb}.
	 *
	 * @param sb     the string builder to append to.
	 * @param indent  it defines the number of '\t' to use in front of every pretty print in {@code sb} and can be used as a metric of how deep is the current iteration in the
	 *                task tree.
	 */
	protected void describe(final StringBuilder sb, final int indent) {
		indent(sb, indent + 1).append("Pending count=")
				.append(getPendingCount())
				.append(NEWLINE);

		// We want to safely get the interruptor state of the current task
		final ExceptionInterruptor interruptor = this.interruptor;
		if (interruptor != null && interruptor.get() != null) {
			indent(sb, indent + 1).append("Exception=")
					.append(interruptor.get().getMessage())
					.append(NEWLINE);
		}
	}

	/**
	 * Gets a list of the children this task still needs to complete.
	 *
	 * @return the list of active children.
	 */
	public Collection<CancellableCountedCompleterWithChildren<?>> getActiveChildren() {
		// The field is read again for the loop. This is consistent because, once set, it is never
		// reset to null in this class. The loop holds the synchronized list's lock, so that children
		// added or removed concurrently wait for it.
		if (children != null) {
			final Collection<CancellableCountedCompleterWithChildren<?>> activeChildren = new ArrayList<>();
			synchronized (children) {
				for (final CountedCompleter<?> child : children) {
					if (child instanceof CancellableCountedCompleterWithChildren) {
						final CancellableCountedCompleterWithChildren<?> childCompleter = (CancellableCountedCompleterWithChildren<?>) child;
						// Only unfinished children of this type are kept. Children of other types are
						// logged and left out.
						if (!childCompleter.hasCompletedWork()) {
							activeChildren.add(childCompleter);
						}
					} else {
						LOGGER.warning(this + " has a non-CancellableCountedCompleterWithChildren subtask : " + child);
					}
				}
			}
			return activeChildren;
		} else {
			return Collections.emptyList();
		}
	}
}
