package com.zenvoto.ecommon.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.server.UID;

/**
 * Generates unique timestamps and integer ids based on the local host.
 */

public class Identify {
	private static final String NEGATIVE = "1";
	private static final String POSITIVE = "2";
	
	private static String host = getHost();
	
	public static synchronized long uniqueTimestamp() {
		long current = System.currentTimeMillis();
		
		// Busy-waits until the clock has moved past current, so calls never return the same value.
		// Each call costs at least one clock step.
		while((System.currentTimeMillis() - current) < 1) {
			/*
			 * System.currentTimeMillis() has limited resolution depending on the OS,
			 * so wait until it has moved on.
			 */
			try {
				Thread.sleep(0, 100);
			} catch (InterruptedException e) {
				// ignore it
			}
		}

		return current;
	}	

	public static synchronized int uid(){
		// The host plus a fresh UID string are hashed into an int.
		String id = host + new UID().toString();
		
		int hash = id.hashCode();

		// Prefixes a sign digit: hash -5 gives "15", hash 5 gives "25". Any ten-digit hash
		// overflows an int when parsed and takes the fallback.
		if(hash < 0){
			id = NEGATIVE + (hash * -1);
		} else {
			id = POSITIVE + hash;
		}
		
		try {
			hash = new Integer(id).intValue();			
		} catch(NumberFormatException nfe){
			// the prefixed id does not fit into an int; fall back to the positive hash
			if(hash < 0){
				hash *= -1;
			}
		}
		
		return hash;
	}
	
	public static String host(){
		return host;
	}

	private static String getHost() {
        String UNKNOWN = "unknown host";

		InetAddress addr;
		try {
			addr = InetAddress.getLocalHost();
			// Loopback addresses and failed lookups both yield "unknown host".
			if(addr.isLoopbackAddress()){
				return UNKNOWN;
			}
		} catch (UnknownHostException e) {
			return UNKNOWN;
		}

		// Format is "name/address(canonical name)".
		StringBuffer host = new StringBuffer(addr.getHostName());

		host.append("/").append(addr.getHostAddress()).append("(");
		host.append(addr.getCanonicalHostName()).append(")");
		
		return host.toString();
	}
}
