package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ApplicationPackageManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.lanrator.androidext.AneExtension;
import com.lanrator.androidext.update.UpdateActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Enumeration;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Plays the host's part for the extension: AIR (the stand-in) on an Android device (Robolectric)
 * with an SD card. Run with the SDK server stand-in up:
 * mvn -q test -Dtest=AneExample -Dffi=NAME -Dargs=a,b,... [-Dpress=update,later,retry] [-Dcert=FILE]
 * It calls ffiInit, then the named function, prints each status event, opens each activity the code
 * starts, prints its dialog and presses the buttons named in -Dpress in turn; -Dcert is the
 * installed app's signing certificate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AneExample.ReadingPackageManager.class)
public class AneExample {
	/** How each function reads its arguments: s a String, i an int, b a bool. */
	private static final Map<String, String> TYPES = Map.of("ffiSignup", "ss", "ffiFeedback", "sssis", "ffiStat", "sssii",
			"ffiCheckUpdate", "sb");

	private final Deque<String> presses = new ArrayDeque<String>();

	@Test
	public void run() throws Exception {
		String ffi = System.getProperty("ffi", "ffiSignup");
		String[] args = System.getProperty("args", "").split(",");
		presses.addAll(Arrays.asList(System.getProperty("press", "").split(",")));
		System.setProperty("user.dir", "/");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		if (System.getProperty("cert") != null) {
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
					new Signature[] { new Signature(Files.readAllBytes(Paths.get(System.getProperty("cert")))) };
		}

		FREContext context = new AneExtension().createContext("");
		context.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		context.getFunctions().get("ffiInit").call(context, new FREObject[0]);
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			char type = TYPES.get(ffi).charAt(i);
			objects[i] = type == 's' ? FREObject.newObject(args[i])
					: type == 'i' ? FREObject.newObject(Integer.parseInt(args[i])) : FREObject.newObject(Boolean.parseBoolean(args[i]));
		}
		context.getFunctions().get(ffi).call(context, objects);

		// Runs the main looper until nothing has happened for five seconds.
		for (long quiet = System.currentTimeMillis() + 5000; System.currentTimeMillis() < quiet;) {
			shadowOf(Looper.getMainLooper()).idle();
			String[] event = context.takeStatusEvent(50);
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (event != null) {
				System.out.println("status event: " + event[0] + " " + event[1]);
			}
			if (intent != null) {
				started(intent);
			}
			if (event != null || intent != null) {
				quiet = System.currentTimeMillis() + 5000;
			}
		}
	}

	private void started(Intent intent) throws Exception {
		if (intent.getComponent() != null && intent.getComponent().getClassName().equals(UpdateActivity.class.getName())) {
			Robolectric.buildActivity(UpdateActivity.class, intent).setup();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
			String press = presses.isEmpty() ? "" : presses.poll();
			if (!press.isEmpty()) {
				System.out.println("pressing " + press);
				dialog.getButton(press.equals("later") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
			}
		} else {
			File file = new File(intent.getData().getPath());
			System.out.println("installer: " + intent.getAction() + " " + intent.getData() + " " + intent.getType() + ", "
					+ file.length() + " bytes, md5 " + UpdateActivity.toHexString(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))));
		}
	}

	/**
	 * Robolectric's package parser reads an archive's package name but not its signatures; this
	 * reads the signer from the file as Android does, when the code asks.
	 */
	@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
	public static class ReadingPackageManager extends ShadowApplicationPackageManager {
		@Implementation
		@Override
		protected PackageInfo getPackageArchiveInfo(String path, int flags) {
			PackageInfo info = super.getPackageArchiveInfo(path, 0);
			if (info != null && (flags & PackageManager.GET_SIGNATURES) != 0) {
				info.signatures = signers(path);
			}
			return info;
		}
	}

	/** The certificate that signed the jar's entries, or null when it is not signed. */
	static Signature[] signers(String path) {
		try (JarFile jar = new JarFile(path, true)) {
			for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
				JarEntry entry = entries.nextElement();
				try (InputStream in = jar.getInputStream(entry)) {
					in.readAllBytes();
				}
				Certificate[] certificates = entry.getCertificates();
				if (!entry.getName().startsWith("META-INF/") && certificates != null) {
					return new Signature[] { new Signature(certificates[0].getEncoded()) };
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
