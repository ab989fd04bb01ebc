/*
 * Checks that AQueryable runs a query by finding the attached query registered for its type and
 * executing it against the session, here a read-write lock. The registration must happen before
 * execute. A type absent from getSupportedQueries, or supported but with nothing registered, ends
 * in UnsupportedQueryException. Also checks the paging setters of a list query and its equality.
 */
package com.syvirel.fwk.query.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.junit.jupiter.api.Test;

import com.syvirel.fwk.Registry;
import com.syvirel.fwk.query.IAttachedQuery;
import com.syvirel.fwk.query.UnsupportedQueryException;

public class AQueryableTest {

	/** A paged query of strings, of type "list". */
	public static class ListQuery extends AListQuery<String> {
		private static final long serialVersionUID = 1L;

		public ListQuery(int firstResult, int maxResults) {
			super(firstResult, maxResults);
		}

		@Override
		public String getType() {
			return "list";
		}
	}

	/** A query of type "holds", answering the read holds of the session lock. */
	public static class HoldsQuery extends AQuery<Integer> {
		private static final long serialVersionUID = 1L;

		@Override
		public String getType() {
			return "holds";
		}
	}

	/** The attached query run for {@link HoldsQuery}. */
	public static class HoldsAttachedQuery extends AAttachedQuery<Integer, ReentrantReadWriteLock, HoldsQuery> {
		private static final long serialVersionUID = 1L;

		public HoldsAttachedQuery(HoldsQuery query, ReentrantReadWriteLock session) {
			super(query, session);
		}

		@Override
		public Integer execute() {
			// The session is the lock, so the result is how many read holds the current thread has
			// during execution.
			return session.getReadHoldCount();
		}

		@Override
		public String getType() {
			return "holds";
		}
	}

	@Test
	public void testExecuteThroughTheRegisteredFactory() throws Exception {
		// Registers the attached query class under "holds"; without it, execute could not find a
		// factory for that type.
		Registry.getExtendedPlugin(IAttachedQuery.class).add("holds", "read holds", HoldsAttachedQuery.class);
		final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
		final AQueryable<ReentrantReadWriteLock> queryable = new AQueryable<>(lock) {
			@Override
			protected ReentrantReadWriteLock getSession() {
				return lock;
			}

			@Override
			public Set<String> getSupportedQueries() {
				return Set.of("holds", "list");
			}
		};
		// One read hold is seen while the query runs, so execution takes the session's read lock.
		assertEquals(1, queryable.execute(new HoldsQuery()));
		// The hold is released once execute returns.
		assertEquals(0, lock.getReadHoldCount());

		// "list" is supported but no attached query is registered for it, and the message names
		// IAttachedQuery.
		final UnsupportedQueryException unregistered = assertThrows(UnsupportedQueryException.class,
				() -> queryable.execute(new ListQuery(0, 10)));
		assertTrue(unregistered.getMessage().contains(IAttachedQuery.class.getName()));
		final UnsupportedQueryException unsupported = assertThrows(UnsupportedQueryException.class,
				() -> queryable.execute(new HoldsQuery() {
					private static final long serialVersionUID = 1L;

					@Override
					public String getType() {
						return "other";
					}
				}));
		assertTrue(unsupported.getMessage().startsWith("WRONG QUERY: The query of type other is unsupported."));
	}

	@Test
	public void testListQueryPaging() {
		// -1 is passed as the initial maximum and then replaced through the setter.
		final ListQuery query = new ListQuery(0, -1);
		query.setFirstResult(20);
		query.setMaxResults(10);
		assertEquals(20, query.getFirstResult());
		// Equality compares the paging values, so the changed query equals one built with 20 and
		// 10.
		assertEquals(new ListQuery(20, 10), query);
	}

}
