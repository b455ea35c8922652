package com.lanrator.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lanrator.util.Base64;
import com.lanrator.util.MD5;

import java.net.URLDecoder;

import org.json.JSONObject;
import org.junit.Test;

import sdkserver.SdkServer;
import sdkserver.StandInTest;

/** The client SDK's calls, against the SDK server stand-in. */
public class SdkJobsTest extends StandInTest {

	@Test
	public void signupChecksNameAndPasswordFirstThenTheServerDecides() throws Exception {
		// Cleared so that the emptiness check below proves the two invalid signups sent nothing.
		server.received.clear();
		Signup signup = new Signup();
		// This number fails the local name check before any request is made.
		assertFalse(signup.doSignup("11012345678", "secret1"));
		assertEquals(ErrorCode.RES_ERR_USERNAME, signup.getResult());
		// Five characters, one below the six-character minimum.
		assertFalse(signup.doSignup("13012345678", "short"));
		assertEquals(ErrorCode.RES_ERR_PASSWORD, signup.getResult());
		assertTrue(server.received.isEmpty());

		assertTrue(signup.doSignup("13012345678", "secret1"));
		JSONObject got = server.next("signup");
		// The password is sent as the MD5 of the name followed by the password, and the channel
		// defaults to 0.
		assertEquals("0 " + MD5.update("13012345678secret1"), got.getString("channel") + " " + got.getString("pass"));
		// The same number again, now under channel 7, is refused by the server with wrong-name.
		assertFalse(signup.doSignupWithChannel("13012345678", "secret1", "7"));
		assertEquals("7", server.next("signup").getString("channel"));
		assertEquals(ErrorCode.RES_ERR_WRONGNAME, signup.getResult());
	}

	@Test
	public void loginFillsTheSessionAndLogoutEndsIt() throws Exception {
		new Signup().doSignup("15012345678", "secret1");
		Login login = new Login();
		assertTrue(login.doLogin("15012345678", "secret1"));
		assertEquals("15012345678", login.getUserName());
		assertFalse(login.getUserId().isEmpty() || login.getSessionId().isEmpty());
		login.doLogout();
		// After logout the result is RES_NOTWORK.
		assertEquals(ErrorCode.RES_NOTWORK, login.getResult());

		// With true as the last argument, the password passed in is the already hashed one.
		assertTrue(new Login().doLogin("15012345678", MD5.update("15012345678secret1"), true));
		assertFalse(login.doLogin("15012345678", "secret2"));
		assertEquals(ErrorCode.RES_ERR_WRONGPASSWD, login.getResult());
		// With the server stopped, the login cannot connect and reports RES_ERR_NETWORK.
		server.stop();
		try {
			assertFalse(login.doLogin("15012345678", "secret1"));
			assertEquals(ErrorCode.RES_ERR_NETWORK, login.getResult());
		} finally {
			server = SdkServer.start(updateDir);
		}
	}

	@Test
	public void feedbackArrivesWithEveryField() throws Exception {
		// Non-ASCII content checks that the text arrives intact.
		new Feedback().doFeedback("13012345678", "hero", "fsango", 2, "反馈");
		JSONObject got = server.next("feedback");
		assertEquals("13012345678 hero fsango 2 反馈", got.getString("account") + " " + got.getString("player") + " "
				+ got.getString("game") + " " + got.getInt("server") + " " + got.getString("content"));
	}

	@Test
	public void statArrivesDecryptedWithEveryField() throws Exception {
		new Stat().doStat("10001", "13012345678", "00:11:22:33:44:55", 3, 4);
		JSONObject got = server.next("stat");
		assertEquals("10001 13012345678 00:11:22:33:44:55 3 4", got.getString("userid") + " " + got.getString("username") + " "
				+ got.getString("mac") + " " + got.getInt("game") + " " + got.getInt("server"));
	}

	@Test
	public void tickSendsThePayNotifyUrlEncodedAndAutoTickTicks() throws Exception {
		new Tick().doTick();
		JSONObject got = server.next("tick");
		assertEquals("http://127.0.0.1:18651/pay/notify?game=fsango&server=1 fsango 1",
				URLDecoder.decode(got.getString("payNotifyURL"), "UTF-8") + " " + got.getString("game") + " " + got.getString("server"));
		// A raw value with no & shows the URL was encoded, so its own parameters cannot split the
		// request's form.
		assertFalse(got.getString("payNotifyURL").contains("&"));

		AutoTick autoTick = new AutoTick();
		// A daemon thread cannot keep the JVM alive after the tests; the assertion waits for its
		// first tick.
		autoTick.setDaemon(true);
		autoTick.start();
		assertEquals("lanrator", server.next("tick").getString("company"));
	}

	@Test
	public void genKeyMakesRandom128BitAesKeys() {
		String key = GenAESKey.genKey();
		// 16 decoded bytes make 128 bits, and two calls differing shows the key is not fixed.
		assertEquals(16, Base64.decode(key).length);
		assertNotEquals(key, GenAESKey.genKey());
	}
}
