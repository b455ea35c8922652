package com.lanrator.androidext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lanrator.util.SdkProperties;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdkserver.StandInTest;

/** The extension's functions as AIR calls them: through AneExtension's context, after ffiInit. */
@RunWith(RobolectricTestRunner.class)
public class AneFunctionsTest extends StandInTest {
	/**
	 * Captured when each test instance is created, so restoreUserDir can put back the value the
	 * JVM had.
	 */
	private final String userDir = System.getProperty("user.dir");
	private FREContext context;
	private Map<String, FREFunction> functions;

	@Before
	public void initAsAir() {
		// Runs ffiInit with the working-directory property at the file-system root.
		System.setProperty("user.dir", "/");
		context = new AneExtension().createContext("");
		context.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		functions = context.getFunctions();
		functions.get("ffiInit").call(context, new FREObject[0]);
	}

	@After
	public void restoreUserDir() {
		System.setProperty("user.dir", userDir);
	}

	/**
	 * Wraps each string as an FREObject, in order, for functions whose arguments are all strings.
	 */
	private static FREObject[] strings(String... values) {
		FREObject[] objects = new FREObject[values.length];
		for (int i = 0; i < values.length; i++) {
			objects[i] = FREObject.newObject(values[i]);
		}
		return objects;
	}

	@Test
	public void initPointsTheSdkAtTheAssetsOnTheClassPath() throws Exception {
		// Points the properties at a file that does not exist and clears the cached props field by
		// reflection, so the second ffiInit call must load the settings again. The server URL and
		// channel asserted afterwards therefore cannot come from that file.
		SdkProperties.setConfigFileName(new File("missing.properties").getAbsolutePath());
		Field props = SdkProperties.class.getDeclaredField("props");
		props.setAccessible(true);
		props.set(null, null);
		functions.get("ffiInit").call(context, new FREObject[0]);
		assertEquals("http://127.0.0.1:18650/sdk/", SdkProperties.serverURL());
		assertEquals("0", SdkProperties.getProperty("channel"));
	}

	@Test
	public void signupReportsSuccessThenTheServersErrorThenInvalidName() throws Exception {
		functions.get("ffiSignup").call(context, strings("13912345678", "secret1"));
		assertArrayEquals(new String[] { "SignupResult", "success" }, context.takeStatusEvent(10000));
		assertEquals("0", server.next("signup").getString("channel"));

		functions.get("ffiSignup").call(context, strings("13912345678", "secret2"));
		// The same number a second time is refused by the server and reported as wrong-name.
		assertArrayEquals(new String[] { "SignupResult", "wrong-name" }, context.takeStatusEvent(10000));

		functions.get("ffiSignup").call(context, strings("12345", "secret1"));
		// A five-digit number fails the mobile-number format and is reported as invalid-name.
		assertArrayEquals(new String[] { "SignupResult", "invalid-name" }, context.takeStatusEvent(10000));
	}

	@Test
	public void feedbackArrivesWithEveryField() throws Exception {
		// The fourth argument is an int, so it is wrapped as a number and read back with getInt.
		functions.get("ffiFeedback").call(context, new FREObject[] { FREObject.newObject("13912345678"),
				FREObject.newObject("hero"), FREObject.newObject("fsango"), FREObject.newObject(3), FREObject.newObject("too hard") });
		JSONObject got = server.next("feedback");
		// Joining the five fields with spaces checks them in one assertion and shows all of them
		// on failure.
		assertEquals("13912345678 hero fsango 3 too hard", got.getString("account") + " "
				+ got.getString("player") + " " + got.getString("game") + " " + got.getInt("server") + " " + got.getString("content"));
	}

	@Test
	public void statArrivesWithEveryField() throws Exception {
		// The last two arguments are ints here, compared the same way as the feedback fields.
		functions.get("ffiStat").call(context, new FREObject[] { FREObject.newObject("10001"), FREObject.newObject("13912345678"),
				FREObject.newObject("00:11:22:33:44:55"), FREObject.newObject(7), FREObject.newObject(2) });
		JSONObject got = server.next("stat");
		assertEquals("10001 13912345678 00:11:22:33:44:55 7 2", got.getString("userid") + " "
				+ got.getString("username") + " " + got.getString("mac") + " " + got.getInt("game") + " " + got.getInt("server"));
	}
}
