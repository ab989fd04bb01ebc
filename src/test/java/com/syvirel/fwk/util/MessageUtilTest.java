/*
 * Checks the text helpers of MessageUtil: placeholder substitution, elapsed times given in
 * nanoseconds, and byte sizes with binary units.
 */
package com.syvirel.fwk.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class MessageUtilTest {

	@Test
	public void testTexts() {
		assertEquals("a 5 b", MessageUtil.formMessage("a {0} {1}", 5, "b"));
		// 1,500,000,000 ns is 1.5 s, and the separator follows the locale.
		assertTrue(MessageUtil.printTime(1_500_000_000L).matches("1[.,]5s"));
		assertEquals("250ms", MessageUtil.printTime(250_000_000L));
		assertEquals("512 B", MessageUtil.printDataSize(512));
		assertEquals("1.50 KB", MessageUtil.printDataSize(1536));
		// 12,897,485 / 1,048,576 ≈ 12.30, so megabytes are 1,024² bytes.
		assertEquals("12.30 MB", MessageUtil.printDataSize(12_897_485L));
	}

}
