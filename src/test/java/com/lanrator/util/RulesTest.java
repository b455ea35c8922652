/*
 * Checks the Validator rules for mobile numbers and passwords, and that SdkProperties caches each
 * key, present or absent, after its first read.
 */
package com.lanrator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class RulesTest {
	@Test
	public void mobileNumbersNeedAKnownPrefixAndElevenDigits() {
		for (String no : new String[] { "13012345678", "15912345678", "14712345678", "18012345678", "18912345678" }) {
			assertTrue(no, Validator.validateMobileNo(no));
		}
		// Rejects the unknown prefixes 145, 184 and 120, lengths of ten and twelve digits, a
		// trailing letter, and null.
		for (String no : new String[] { "14512345678", "18412345678", "12012345678", "1391234567", "139123456789", "1391234567a", null }) {
			assertFalse(no, Validator.validateMobileNo(no));
		}
	}

	@Test
	public void passwordsAreSixToEighteenLong() {
		assertTrue(Validator.validatePassword("123456"));
		assertTrue(Validator.validatePassword("123456789012345678"));
		// Five and nineteen characters lie just outside the accepted range of six to eighteen.
		assertFalse(Validator.validatePassword("12345"));
		assertFalse(Validator.validatePassword("1234567890123456789"));
		assertFalse(Validator.validatePassword(null));
	}

	@Test
	public void otherKeysAreReadOnceAndCached() throws Exception {
		File file = File.createTempFile("bfsdk", ".properties");
		String config = new File("config/bfsdk.properties").getAbsolutePath();
		try {
			// Reads the properties once before the config file name is switched.
			SdkProperties.serverURL();
			Files.write(file.toPath(), "cacheProbe=1\n".getBytes());
			SdkProperties.setConfigFileName(file.getAbsolutePath());
			assertEquals("1", SdkProperties.getProperty("cacheProbe"));
			assertNull(SdkProperties.getProperty("absentProbe"));
			Files.write(file.toPath(), "cacheProbe=2\nabsentProbe=3\n".getBytes());
			// Rewriting the file changes neither the cached value 1 nor the cached absence of
			// absentProbe.
			assertEquals("1", SdkProperties.getProperty("cacheProbe"));
			assertNull(SdkProperties.getProperty("absentProbe"));
		} finally {
			// Puts the regular config back for later tests and removes the temporary file.
			SdkProperties.setConfigFileName(config);
			file.delete();
		}
	}
}
