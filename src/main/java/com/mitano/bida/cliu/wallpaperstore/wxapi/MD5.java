/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as 32 uppercase hex digits.
 */
package com.mitano.bida.cliu.wallpaperstore.wxapi;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * 大写的十六进制 MD5
	 */
	public static String GetMD5Code(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			// The positive BigInteger drops leading zero bytes, so %032X pads the result back to
			// 32 digits.
			return String.format("%032X", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
