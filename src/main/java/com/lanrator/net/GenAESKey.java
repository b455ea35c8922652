/*
 * Creates a random 128-bit AES key with KeyGenerator and returns its 16 bytes as Base64 text; a
 * missing AES provider becomes an IllegalStateException.
 */
package com.lanrator.net;

import com.lanrator.util.Base64;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;

/**
 * AES密钥生成接口
 * 
 * java端只是提供一个接口抽象封装
 */
public class GenAESKey {

	/**
	 * 生成随机的128位AES密钥，返回其Base64文本
	 */
    public static String genKey(){
		try {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(128);
			return Base64.encode(generator.generateKey().getEncoded());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
    }
}
