/*
 * Wraps the JDK codec: encoding uses the standard alphabet with padding, and decoding uses the
 * MIME decoder, which skips line breaks in wrapped keys.
 */
package com.lanrator.util;

/**
 * Base64编解码（标准字母表，带填充）
 */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String text) {
		return java.util.Base64.getMimeDecoder().decode(text);
	}
}
