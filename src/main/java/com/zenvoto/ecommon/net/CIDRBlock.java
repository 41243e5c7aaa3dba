package com.zenvoto.ecommon.net;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.BitSet;

/**
 * Represents a CIDR block. Provides method to check if a given ip matches (is
 * in) the block.
 */
public class CIDRBlock {

    /**
     * Bit i holds bit i%8 of the byte counted from the end, so bit 0 is the low bit of the last
     * octet and bit 31 the high bit of the first.
     */
    private BitSet address;
    private int prefixLength;

    private CIDRBlock(BitSet address, int prefixLength) {
        this.address = address;
        this.prefixLength = prefixLength;
    }

    public byte[] getAddress() {
        // always four bytes, as the block holds an IPv4 address
        byte[] b = new byte[4];
        // length() is one past the highest set bit, so clear high bits are never visited and stay
        // zero in the array.
        for (int i = 0; i < address.length(); ++i) {
            if (address.get(i))
                b[b.length - i/Byte.SIZE - 1] |= 1 << i%Byte.SIZE;
        }
        return b;
    }
    
    public InetAddress getInetAddress() {
        try {
            return InetAddress.getByAddress(getAddress());
        }
        catch (UnknownHostException uhEx) {
            //doesn't happen if we use IPv4 adresses
            throw new RuntimeException(uhEx);
        }
    }

    public int getPrefixLength() {
        return prefixLength;
    }

    public boolean matches(String ipAddress) {
        try {
            return matches(convert(InetAddress.getByName(ipAddress).getAddress()));
        }
        catch (UnknownHostException uhEx) {
            throw new IllegalArgumentException("Invalid ipAddress format: " + ipAddress, uhEx);
        }        
    }

    private boolean matches(BitSet address) {
        // Checks the top prefixLength bits from bit 31 down. A prefix of 0 matches any address,
        // and /24 compares bits 31 to 8, the first three octets.
        for (int i = 31; i > 31 - this.prefixLength; --i) {
            if (address.get(i) != this.address.get(i))
                return false;
        }
        return true;
    }

    private static BitSet convert(byte[] address) {
        BitSet b = new BitSet(32);
        for (int i = 0; i < address.length*Byte.SIZE; ++i) {
            // The mask 1 << i%8 is positive, so a set high bit of a negative byte still gives a
            // result above zero.
            if ((address[address.length - i/Byte.SIZE - 1] & 1 << i%Byte.SIZE) > 0)
                b.set(i);
        }
        return b;
    }

    /**
     * Creates a CIDR block from its string representation. Formats supported:
     * <ul>
     * <li>{@code [address]}/{@code [prefixLength]}</li>
     * <li>{@code [address]}</li>
     * </ul>
     * <p>
     * In the latter format, the default {@code [prefixLength]} is 32, which
     * will result in single-address blocks matched exactly.
     */
    public static CIDRBlock create(String mask) {
        try {
            if (mask == null)
                throw new IllegalArgumentException("mask == null");
            // The suffix allows at most three characters, enough for "/32". Octets above 255 pass
            // here and fail in getByName.
            if (!mask.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}[/\\d]{0,3}"))
                throw new IllegalArgumentException("Does not match d.d.d.d[/d] format");
            
            int delimiterPosition = mask.indexOf('/');
            int prefixLength = (delimiterPosition > -1) ? Integer.valueOf(mask.substring(delimiterPosition+1)) : 32;
            if (prefixLength < 0 || prefixLength > 32)
                throw new IllegalStateException("prefixLength < 0 || prefixLength > 32");
            String ip = (delimiterPosition > -1) ? mask.substring(0, delimiterPosition) : mask;

            // For a dotted literal, getByName parses the text without a name lookup.
            BitSet b = convert(InetAddress.getByName(ip).getAddress());
            return new CIDRBlock(b, prefixLength);
        }
        catch (Exception ex) {
            throw new IllegalArgumentException("Invalid mask: " + mask, ex);
        }
    }

    @Override
    public String toString() {
        return String.format("%s/%d", getInetAddress().getHostAddress(), prefixLength);
    }

}
