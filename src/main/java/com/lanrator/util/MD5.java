/*
 * Hashes the UTF-8 bytes of a text with MD5 and returns the 16-byte digest as 32 lowercase hex
 * digits.
 */
package com.lanrator.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5哈希
 */
public class MD5 {

	/**
	 * @return 文本UTF-8字节的MD5，小写十六进制
	 */
	public static String update(String text) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder(digest.length * 2);
		for (byte b : digest) {
			// The mask stops negative bytes from sign-extending, and %02x pads to two digits: byte
			// -1 gives ff, byte 10 gives 0a.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
