/*
 * Checks that Crypto's URL-parameter encryption round-trips a JSON text longer than one RSA block.
 * It also checks that the output is plain RSA/ECB/PKCS1Padding ciphertext, by decrypting it block
 * by block with the private key from SdkProperties.
 */
package com.lanrator.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lanrator.util.Base64;
import com.lanrator.util.SdkProperties;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

import org.junit.Test;

public class CryptoTest {
	/**
	 * The text is long enough, with multi-byte characters, to need more than one 117-byte
	 * plaintext block.
	 */
	private static final String TEXT = "{\"company\":\"lanrator\",\"game\":\"fsango\",\"server\":\"1\",\"name\":\"13800138000\","
			+ "\"pass\":\"6ffde3c95dcda2d1b969f10fc8ad28bc\",\"note\":\"longer than one RSA block of 117 bytes: 封神三国\"}";

	@Test
	public void textLongerThanOneBlockComesBackAndIsRealRsa() throws Exception {
		String encrypted = Crypto.encryptURLParam(TEXT);
		// Repeated because PKCS#1 v1.5 padding is random, so each run gives different Base64, and
		// a + may show up in only some runs.
		for (int i = 0; i < 3; i++) {
			assertFalse("a plus sign is sent as %2B", Crypto.encryptURLParam(TEXT).contains("+"));
		}
		assertEquals(TEXT, Crypto.decryptURLParam(encrypted));

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(SdkProperties.priKey()))));
		// Undoes the %2B escape before decoding; the 128-byte blocks match a 1024-bit key.
		byte[] blocks = Base64.decode(encrypted.replace("%2B", "+"));
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		for (int offset = 0; offset < blocks.length; offset += 128) {
			plain.write(cipher.doFinal(blocks, offset, 128));
		}
		assertEquals(TEXT, plain.toString("UTF-8"));
	}
}
