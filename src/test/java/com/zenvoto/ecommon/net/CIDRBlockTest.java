/*
 * Checks that CIDRBlock parses an IPv4 address with an optional prefix length and matches
 * addresses against it. Each test builds a block through the static create factory and probes
 * matches with addresses just inside and just outside the range, and bad masks must surface as
 * IllegalArgumentException.
 */
package com.zenvoto.ecommon.net;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.fail;

import org.testng.annotations.Test;

public class CIDRBlockTest {

	@Test
	public void matchesAddressesInsideThePrefix() {
		// A /12 keeps the top 12 bits, so 172.16 through 172.31 share the prefix while the
		// neighbours 172.15 and 172.32 fall outside.
		CIDRBlock block = CIDRBlock.create("172.16.0.0/12");
		assertEquals(block.toString(), "172.16.0.0/12");
		assertTrue(block.matches("172.16.0.0"));
		assertTrue(block.matches("172.31.255.255"));
		assertFalse(block.matches("172.32.0.0"));
		assertFalse(block.matches("172.15.255.255"));
	}

	@Test
	public void prefixZeroMatchesAllAndDefaultPrefixIsExact() {
		assertTrue(CIDRBlock.create("0.0.0.0/0").matches("203.0.113.7"));
		CIDRBlock single = CIDRBlock.create("192.168.1.5");
		assertEquals(single.getPrefixLength(), 32);
		assertTrue(single.matches("192.168.1.5"));
		assertFalse(single.matches("192.168.1.4"));
	}

	@Test
	public void refusesBadMasks() {
		// The loop relies on create throwing before fail runs; an accepted mask reaches fail,
		// whose AssertionError is not caught by this catch block.
		for (String mask : new String[] { null, "10.0.0.0/33", "10.0.0.0/-1", "10.0.0", "a.b.c.d" }) {
			try {
				CIDRBlock.create(mask);
				fail("accepted " + mask);
			}
			catch (IllegalArgumentException expected) {
			}
		}
	}
}
