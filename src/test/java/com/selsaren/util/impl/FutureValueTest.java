/*
 * Checks FutureValue, a one-shot result holder that a thread fills with set, setException or
 * cancel and other threads read with get: blocking until a value arrives, refusing a second set,
 * holding null, wrapping errors in ExecutionException, reporting cancellation and timing out.
 */
package com.selsaren.util.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class FutureValueTest {

	@Test
	void valueExceptionCancelAndTimeout() throws Exception {
		// A getter blocked before the value is set gets it, and the future is not done meanwhile.
		final FutureValue<String> value = new FutureValue<>();
		final AtomicReference<Object> got = new AtomicReference<>();
		final Thread getter = new Thread(() -> {
			try {
				got.set(value.get());
			} catch (Exception e) {
				got.set(e);
			}
		});
		getter.start();
		// Waits up to about 5 seconds for the getter to block, so that set happens while get is
		// already waiting; if it never blocks, the test goes on anyway.
		for (int i = 0; i < 5000 && getter.getState() != Thread.State.WAITING; i++) {
			Thread.sleep(1);
		}
		assertFalse(value.isDone());
		value.set("a");
		getter.join(5000);
		assertEquals("a", got.get());
		assertTrue(value.isDone());
		// Once set, the value is final: a second set throws and cancel returns false.
		assertThrows(IllegalStateException.class, () -> value.set("b"));
		assertFalse(value.cancel());
		// A timed get on a future that is done returns at once, even with a 1 ms limit.
		assertEquals("a", value.get(1, TimeUnit.MILLISECONDS));

		final FutureValue<String> nullValue = new FutureValue<>();
		nullValue.set(null);
		assertNull(nullValue.get());

		final FutureValue<String> failed = new FutureValue<>();
		final IOException error = new IOException("x");
		failed.setException(error);
		// Checked and unchecked errors alike come back as the cause of an ExecutionException
		// rather than being thrown directly.
		assertSame(error, assertThrows(ExecutionException.class, failed::get).getCause());
		final FutureValue<String> failedUnchecked = new FutureValue<>();
		final IllegalArgumentException unchecked = new IllegalArgumentException("y");
		failedUnchecked.setException(unchecked);
		assertSame(unchecked, assertThrows(ExecutionException.class, failedUnchecked::get).getCause());

		final FutureValue<String> cancelled = new FutureValue<>();
		assertTrue(cancelled.cancel());
		assertTrue(cancelled.isCancelled());
		assertThrows(CancellationException.class, cancelled::get);

		// Nothing ever sets this future, so a 10 ms wait must time out.
		assertThrows(TimeoutException.class, () -> new FutureValue<String>().get(10, TimeUnit.MILLISECONDS));
	}
}
