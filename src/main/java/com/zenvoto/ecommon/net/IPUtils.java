package com.zenvoto.ecommon.net;

import java.util.regex.Pattern;

/**
 * Classifies the tokens of mail headers: IPv4 literals, domain names and internal (private or
 * loopback) addresses. Every method accepts null and then returns false.
 */
public class IPUtils {

    private static final Pattern IP_PATTERN = Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");

    private static final Pattern DOMAIN_PATTERN = Pattern.compile("[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+\\.?");

    /**
     * The private ranges of RFC 1918 and the loopback range.
     */
    private static final CIDRBlock[] INTERNAL_BLOCKS = { CIDRBlock.create("10.0.0.0/8"),
            CIDRBlock.create("172.16.0.0/12"), CIDRBlock.create("192.168.0.0/16"), CIDRBlock.create("127.0.0.0/8") };

    private IPUtils() {
    }

    /**
     * Returns true iff the string is a dotted IPv4 literal, each of its four octets at most 255.
     */
    public static boolean isIPAddress(String str) {
        if (str == null || !IP_PATTERN.matcher(str).matches()) {
            return false;
        }
        for (String octet : str.split("\\.")) {
            if (Integer.parseInt(octet) > 255) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true iff the string looks like a host name with at least one dot: labels of letters,
     * digits, '-' and '_', not made of digits and dots alone (so no IP literal).
     */
    public static boolean isDomain(String str) {
        return str != null && DOMAIN_PATTERN.matcher(str).matches() && !str.matches("[\\d.]+");
    }

    /**
     * Returns true iff the string is an IPv4 literal in 10/8, 172.16/12, 192.168/16 or 127/8. Host
     * names are never internal, so no name lookup is made.
     */
    public static boolean isInternal(String ip) {
        if (!isIPAddress(ip)) {
            return false;
        }
        for (CIDRBlock block : INTERNAL_BLOCKS) {
            if (block.matches(ip)) {
                return true;
            }
        }
        return false;
    }
}
