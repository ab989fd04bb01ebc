/*
 * Exercises the lenient temporal conversions of DateTimeUtils and the text it gives for durations.
 */
package com.syvirel.fwk.format.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.junit.jupiter.api.Test;

import com.ixdaro.fwk.IxdaRoRuntimeException;

public class DateTimeUtilsTest {

	@Test
	public void testLenientConversionsAndDurationText() {
		// Epoch day 2 is 2 × 86,400,000 = 172,800,000 ms, so the date counts from midnight.
		assertEquals(172_800_000L, DateTimeUtils.lenientGetEpochMs(LocalDate.ofEpochDay(2)));
		// 5,250 ms comes back as 5,000: the part below one second is dropped.
		assertEquals(5_000L, DateTimeUtils.lenientGetEpochMs(Instant.ofEpochMilli(5_250)));
		// A time of day carries no date, so it has no epoch value and the call throws.
		assertThrows(IxdaRoRuntimeException.class, () -> DateTimeUtils.lenientGetEpochMs(LocalTime.NOON));
		assertEquals(LocalDateTime.of(2024, 3, 1, 0, 0), DateTimeUtils.lenientLDTFrom(LocalDate.of(2024, 3, 1)));
		// A bare date becomes the start of that day in the system default zone.
		assertEquals(ZonedDateTime.of(2024, 3, 1, 0, 0, 0, 0, ZoneId.systemDefault()), DateTimeUtils.lenientZDTFrom(LocalDate.of(2024, 3, 1)));
		// The decimal separator follows the default locale, so both "." and "," are accepted.
		assertTrue(DateTimeUtils.formatDuration(Duration.ofMillis(1500)).matches("1[.,]5s"));
		assertEquals("-250ms", DateTimeUtils.formatDuration(Duration.ofMillis(-250)));
		// A null duration gives the text "null" rather than throwing.
		assertEquals("null", DateTimeUtils.formatDuration(null));
	}

}
