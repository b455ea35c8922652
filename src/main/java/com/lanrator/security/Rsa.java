/*
 * Encrypts UTF-8 text with an RSA public key and decrypts it with the matching private key, both
 * keys given as Base64 text. encrypt and decrypt parse the key and work out the slice size from
 * the key's modulus length. They then pass the bytes to crypt, which runs one Cipher over
 * consecutive slices and joins the outputs. Base64 wraps the ciphertext going out and is removed
 * coming back.
 */
package com.lanrator.security;

import com.lanrator.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加解密（RSA/ECB/PKCS1Padding）<br/>
 * 
 * 密钥为Base64文本：公钥X.509，私钥PKCS#8；超过一个分组的内容逐组处理
 */
public class Rsa {

	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	/** PKCS#1 v1.5填充占用的字节数 */
	private static final int PADDING = 11;

	/**
	 * 用公钥加密UTF-8文本，返回Base64密文
	 */
	public static String encrypt(String content, String key) throws Exception {
		Key publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key)));
		// With a 1024-bit key the modulus is 128 bytes, so each plaintext slice holds at most 117
		// bytes and becomes one 128-byte ciphertext block.
		int blockSize = modulusBytes(publicKey) - PADDING;
		return Base64.encode(crypt(Cipher.ENCRYPT_MODE, publicKey, content.getBytes("UTF-8"), blockSize));
	}

	/**
	 * 用私钥解密Base64密文，返回UTF-8文本
	 */
	public static String decrypt(String content, String key) throws Exception {
		Key privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(key)));
		// Every encrypted block came out exactly the modulus length, so decryption slices at that
		// full size with no padding allowance.
		return new String(crypt(Cipher.DECRYPT_MODE, privateKey, Base64.decode(content), modulusBytes(privateKey)), "UTF-8");
	}

	private static int modulusBytes(Key key) {
		// Rounds the bit length up to whole bytes: 1024 bits gives (1024 + 7) / 8 = 128.
		return (((RSAKey) key).getModulus().bitLength() + 7) / 8;
	}

	private static byte[] crypt(int mode, Key key, byte[] data, int blockSize) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, key);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Each doFinal resets the cipher, so one init serves every slice; empty input skips the
		// loop and returns an empty array.
		for (int offset = 0; offset < data.length; offset += blockSize) {
			// The last slice takes what remains: 250 bytes with a block size of 117 give slices of
			// 117, 117 and 16.
			out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
		}
		return out.toByteArray();
	}
}
