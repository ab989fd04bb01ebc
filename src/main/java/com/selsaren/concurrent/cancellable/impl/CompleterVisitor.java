package com.selsaren.concurrent.cancellable.impl;

import java.util.Collection;

/**
 * Visitor of a tree of {@link CancellableCountedCompleterWithChildren}, see
 * {@link CancellableCountedCompleterWithChildren#visitCompletersRecursively(CompleterVisitor)}.
 */
public interface CompleterVisitor {

	/**
	 * Visits a completer met for the first time.
	 *
	 * @param completer the completer
	 * @param completerId the id given to the completer, 0 for the root of the visit
	 * @param depth the depth of the completer in the tree
	 * @return the children to visit next, or null
	 */
	Collection<CancellableCountedCompleterWithChildren<?>> visitNewChild(CancellableCountedCompleterWithChildren<?> completer, int completerId, int depth);

	/**
	 * Visits a completer met before, under another parent.
	 *
	 * @param completer the completer
	 * @param completerId the id given to the completer when first met
	 * @param depth the depth of the completer in the tree
	 * @return the children to visit next: null or empty, or a cycle is walked forever
	 */
	Collection<CancellableCountedCompleterWithChildren<?>> visitSeenChild(CancellableCountedCompleterWithChildren<?> completer, int completerId, int depth);

}
