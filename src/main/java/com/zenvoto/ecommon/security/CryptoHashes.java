package com.zenvoto.ecommon.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility-Class, which provides methods to create
 * cryptographic key hashes.
 * 
 *
 */
public class CryptoHashes {

	/** Class logger. */
	private static Log log = LogFactory.getLog(CryptoHashes.class);
	
	/**
	 * Short names of supported cryptographic
	 * hash functions.
	 */
	public enum HashFunction {
		/**
		 * Constant names go unchanged to MessageDigest.getInstance, so a new constant must be
		 * spelled as an algorithm name the provider accepts. Otherwise hash() throws
		 * IllegalArgumentException.
		 */
		MD5, SHA1
	}
	
	/**
	 * convenient shortcut to invoke
	 * <code>hash(String, HashFunction.MD5)</code>.
	 * 
	 * @param p_DataString the String to create
	 * 						the key hash of
	 * @return the hash bytes as a hex
	 * 			<code>String</code>
	 */
	public static String hash(String p_DataString) {
		return hash(p_DataString, HashFunction.MD5);
	}
	
	/**
	 * hashes a String using a cryptographic hash function.
	 * 
	 * @param p_DataString the String to create
	 * 						the key hash of
	 * @param p_HashFunction the cryptographic
	 * 							hash function to use
	 * @return the hash bytes as a hex
	 * 			<code>String</code>
	 * @throws IllegalArgumentException if the cryptographic
	 * 										hash function is unknown
	 */
	public static String hash(String p_DataString, HashFunction p_HashFunction) throws IllegalArgumentException {
		try {
			// A new digest is created on each call, so concurrent callers share no digest state. A
			// null data string throws NullPointerException on the next line.
			MessageDigest md = MessageDigest.getInstance(p_HashFunction.name());
			byte[] hashedbytes = md.digest(p_DataString.getBytes());
			String hash = hashToString(hashedbytes);
			log.debug("computed hash value of \""+p_DataString+"\": \""+hash+"\"");
			return hash;
		} catch (NoSuchAlgorithmException ex) {
			throw new IllegalArgumentException("unknown cryptographic hash function "+p_HashFunction, ex);
		}
	}
	
	/**
	 * converts a cryptographic key hash to a String.
	 * 
	 * @param p_Hash the key hash value
	 * @return the hash bytes as a hex
	 * 			<code>String</code>
	 */
	public static String hashToString(byte[] p_Hash) {
		StringBuilder buf = new StringBuilder(p_Hash.length);
		// Each byte becomes exactly two lowercase hex digits. For example, -1 gives 0xff + 0x100 =
		// 0x1ff, "1ff", then "ff", and 5 gives 0x105, "105", then "05". A 16-byte MD5 digest gives
		// 32 characters.
		for (byte b: p_Hash) {
			// add 0x100 to convert sign and add a leading zero
			buf.append(Integer.toHexString(0x100+(((int) b) & 0xff))
					.toLowerCase().substring(1, 3));
		}
		return buf.toString();
	}
}
