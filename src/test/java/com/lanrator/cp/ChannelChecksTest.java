package com.lanrator.cp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrator.cp.dl.CheckDlLogin;
import com.lanrator.cp.gl.CheckGlSid;
import com.lanrator.cp.jy.CheckJyLogin;
import com.lanrator.cp.nd.Check91Login;
import com.lanrator.cp.qh.CheckQhLogin;
import com.lanrator.cp.uc.CheckSid;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.Test;

import sdkserver.SdkServer;
import sdkserver.StandInTest;

/** Each channel's login check, against the stand-in playing the channel's sign-in service. */
public class ChannelChecksTest extends StandInTest {
	/**
	 * Static so the static helpers can search it; it is never cleared, so it holds everything
	 * printed in the capturing test.
	 */
	private static final ByteArrayOutputStream log = new ByteArrayOutputStream();

	/** Checks the reply's user and session, and what arrived under the channel's cp. */
	private static void assertLoggedIn(String user, boolean ok, String result, String userid, String username,
			String session, String cp, String... fields) throws Exception {
		// The verifier's result is the failure message when login did not succeed.
		assertTrue(result, ok);
		// The user id and the user name must both equal the expected user, for example uc_s1.
		assertEquals(user + " " + user, userid + " " + username);
		assertFalse(session.isEmpty());
		// The session must not appear anywhere in what was printed.
		assertFalse("session in the log", log.toString().contains(session));
		JSONObject got = server.next("login");
		assertEquals(cp, got.getString("cp"));
		// fields holds name-value pairs, so i steps by two; toString lets numeric values such as
		// gameId 1001 be compared as text.
		for (int i = 0; i < fields.length; i += 2) {
			assertEquals(fields[i + 1], got.get(fields[i]).toString());
		}
	}

	@Test
	public void eachChannelLogsInWithItsOwnFields() throws Exception {
		PrintStream out = System.out;
		System.setOut(new PrintStream(log, true));
		try {
			checkEachChannel();
		} finally {
			// Restored in finally so that a failing assertion does not leave System.out pointed at
			// log.
			System.setOut(out);
		}
	}

	private static void checkEachChannel() throws Exception {
		CheckSid uc = new CheckSid();
		// UC sends the session id together with game, server and channel numbers and the game
		// name.
		assertLoggedIn("uc_s1", uc.doCheck("s1"), uc.getResult(), uc.getUserId(), uc.getUserName(), uc.getSessionId(), "uc",
				"sid", "s1", "gameId", "1001", "serverId", "2001", "channelId", "2", "game", "fsango");
		CheckDlLogin dl = new CheckDlLogin();
		assertLoggedIn("dl_m1", dl.doCheck("m1", "t1"), dl.getResult(), dl.getUserId(), dl.getUserName(), dl.getSessionId(), "dl",
				"mid", "m1", "token", "t1");
		CheckGlSid gl = new CheckGlSid();
		assertLoggedIn("gl_s2", gl.doCheck("s2"), gl.getResult(), gl.getUserId(), gl.getUserName(), gl.getSessionId(), "gl",
				"sid", "s2");
		CheckJyLogin jy = new CheckJyLogin();
		assertLoggedIn("jy_u1", jy.doCheck("u1", "x1"), jy.getResult(), jy.getUserId(), jy.getUserName(), jy.getSessionId(), "jy",
				"uid", "u1", "sessionid", "x1");
		Check91Login nd = new Check91Login();
		assertLoggedIn("91_u2", nd.doCheck("u2", "x2"), nd.getResult(), nd.getUserId(), nd.getUserName(), nd.getSessionId(), "91",
				"userid", "u2", "sessionid", "x2");
		CheckQhLogin qh = new CheckQhLogin();
		assertLoggedIn("qh_t3", qh.doCheck("t3"), qh.getResult(), qh.getUserId(), qh.getUserName(), qh.getSessionId(), "qh",
				"sid", "t3");
	}

	@Test
	public void anErrorReplyBecomesTheResult() {
		CheckSid uc = new CheckSid();
		// An empty token field is answered with an error, which doCheck reports as false with the
		// result wrong-name.
		assertFalse(uc.doCheck(""));
		assertEquals("wrong-name", uc.getResult());
		CheckDlLogin dl = new CheckDlLogin();
		assertFalse(dl.doCheck("m1", ""));
		assertEquals("wrong-name", dl.getResult());
		CheckGlSid gl = new CheckGlSid();
		assertFalse(gl.doCheck(""));
		assertEquals("wrong-name", gl.getResult());
		CheckJyLogin jy = new CheckJyLogin();
		assertFalse(jy.doCheck("", "x1"));
		assertEquals("wrong-name", jy.getResult());
		Check91Login nd = new Check91Login();
		assertFalse(nd.doCheck("u2", ""));
		assertEquals("wrong-name", nd.getResult());
		CheckQhLogin qh = new CheckQhLogin();
		assertFalse(qh.doCheck(""));
		assertEquals("wrong-name", qh.getResult());
	}

	@Test
	public void aReplyWithNeitherErrorNorContentIsAnErrorResponse() throws Exception {
		// Frees port 18650 so that a bare server can answer every path with the two-byte JSON
		// object {}.
		server.stop();
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 18650), 0);
		empty.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("{}".getBytes());
			exchange.close();
		});
		empty.start();
		try {
			CheckGlSid gl = new CheckGlSid();
			assertFalse(gl.doCheck("s2"));
			assertEquals("error-response", gl.getResult());
		} finally {
			empty.stop(0);
			server = SdkServer.start(updateDir);
		}
	}
}
