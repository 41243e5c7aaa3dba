/*
 * Checks that uniqueTimestamp returns strictly increasing values over 21 calls in a row, and that
 * two calls to uid return different values.
 */
package com.zenvoto.ecommon.util;

import static org.testng.Assert.assertNotEquals;
import static org.testng.Assert.assertTrue;

import org.testng.annotations.Test;

public class IdentifyTest {

	@Test
	public void timestampsStrictlyIncreaseAndUidsDiffer() {
		long last = Identify.uniqueTimestamp();
		for (int i = 0; i < 20; i++) {
			long next = Identify.uniqueTimestamp();
			assertTrue(next > last, next + " after " + last);
			last = next;
		}
		assertNotEquals(Identify.uid(), Identify.uid());
	}
}
