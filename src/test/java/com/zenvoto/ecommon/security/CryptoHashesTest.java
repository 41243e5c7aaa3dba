/*
 * Checks CryptoHashes on fixed inputs, expecting lowercase hex output: the one-argument hash gives
 * 32 hex digits, as MD5 does, and SHA1 gives 40.
 */
package com.zenvoto.ecommon.security;

import static org.testng.Assert.assertEquals;

import com.zenvoto.ecommon.security.CryptoHashes.HashFunction;

import org.testng.annotations.Test;

public class CryptoHashesTest {

	@Test
	public void hashesKnownInputs() {
		assertEquals(CryptoHashes.hash("abc"), "900150983cd24fb0d6963f7d28e17f72");
		assertEquals(CryptoHashes.hash("", HashFunction.MD5), "d41d8cd98f00b204e9800998ecf8427e");
		assertEquals(CryptoHashes.hash("abc", HashFunction.SHA1), "a9993e364706816aba3e25717850c26c9cd0d89d");
	}
}
