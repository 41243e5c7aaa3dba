/*
 * Exercises the static IPUtils checks: isInternal against the private IPv4 ranges and loopback,
 * and isIPAddress against isDomain for telling dotted literals from host names. Each private range
 * is probed at its first and last address and one past either end, and null input is expected to
 * give false rather than throw.
 */
package com.zenvoto.ecommon.net;

import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import org.testng.annotations.Test;

public class IPUtilsTest {

    @Test
    public void internalRangesAtTheirEdges() {
        for (String ip : new String[] { "10.0.0.0", "10.255.255.255", "172.16.0.0", "172.31.255.255",
                "192.168.0.0", "192.168.255.255", "127.0.0.1" }) {
            // The ip is passed as the assertion message so a failing case names itself.
            assertTrue(IPUtils.isInternal(ip), ip);
        }
        for (String ip : new String[] { "9.255.255.255", "11.0.0.0", "172.15.255.255", "172.32.0.0",
                "192.167.255.255", "192.169.0.0", "128.0.0.0", "203.0.113.5", "mail.example.net", null }) {
            // A host name is never internal here, even though it might resolve to a private
            // address.
            assertFalse(IPUtils.isInternal(ip), ip);
        }
    }

    @Test
    public void tellsIpLiteralsFromDomains() {
        assertTrue(IPUtils.isIPAddress("255.255.255.255"));
        assertFalse(IPUtils.isIPAddress("256.1.1.1"));
        assertFalse(IPUtils.isIPAddress("1.2.3"));
        assertFalse(IPUtils.isIPAddress(null));
        assertTrue(IPUtils.isDomain("mail.example.net"));
        assertFalse(IPUtils.isDomain("203.0.113.5"));
        assertFalse(IPUtils.isDomain("localhost"));
        assertFalse(IPUtils.isDomain(null));
    }
}
