package com.lanrator.androidext.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.lanrator.androidext.AneExtension;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import sdkserver.StandInTest;

/** The self-update from ffiCheckUpdate, against the stand-in serving an update folder. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends StandInTest {
	private static final String URL = "http://127.0.0.1:18650/update/";
	/**
	 * One release newer than the 0.0.19 the tests report, downloadable from new.apk in the served
	 * folder.
	 */
	private static final String VERSION = "[{\"version\":\"0.0.20\",\"downloadURL\":\"" + URL + "new.apk\"}]";
	private static final byte[] NEW_APK = "new apk 0.0.20".getBytes();
	/**
	 * The installed app's signature; an archive faked with the same one is accepted, and any other
	 * one is refused.
	 */
	private static final Signature INSTALLED = new Signature(new byte[] { 1, 2, 3 });
	private Application app;
	private FREContext context;
	private File apk;

	@Before
	public void deviceWithSdCard() throws Exception {
		// Files served by an earlier test would otherwise still be downloadable.
		for (File file : updateDir.listFiles()) {
			file.delete();
		}
		forgetVersionFile();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		// Gives the installed package the signature that the downloaded archive is compared with.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { INSTALLED };
		// The location where the tests expect the download to be saved; external storage is marked
		// mounted just above.
		apk = new File(Environment.getExternalStorageDirectory(), "fsango-update.apk");
		context = new AneExtension().createContext("");
		context.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
	}

	/** UpdateActivity keeps the version file it has read for the rest of the process. */
	private static void forgetVersionFile() throws Exception {
		Field verjson = UpdateActivity.class.getDeclaredField("verjson");
		verjson.setAccessible(true);
		verjson.set(null, "");
	}

	private void serve(String name, byte[] content) throws Exception {
		// Writes into the served folder, replacing any earlier file of the same name.
		Files.write(new File(updateDir, name).toPath(), content);
	}

	/** What Android's package parser would read from the downloaded file. */
	private void archiveSignedBy(Signature signer) {
		PackageInfo info = new PackageInfo();
		info.packageName = app.getPackageName();
		info.signatures = new Signature[] { signer };
		// Keyed by absolute path, so the fake applies only to a file saved at the expected
		// download location.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), info);
	}

	private void checkUpdate(String clientVersion, boolean onlyUseWifi) {
		// The arguments are the client's version and whether to check only on Wi-Fi.
		context.getFunctions().get("ffiCheckUpdate").call(context,
				new FREObject[] { FREObject.newObject(clientVersion), FREObject.newObject(onlyUseWifi) });
	}

	/** Runs the main looper (where dialog buttons act) until the next status event. */
	private String event() throws Exception {
		String[] event = null;
		// Up to 500 rounds of idling plus a 20 ms wait, about ten seconds; if no event arrives,
		// event stays null and the test fails on event[0].
		for (int i = 0; event == null && i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			event = context.takeStatusEvent(20);
		}
		assertEquals("checkUpdateResult", event[0]);
		// Returns the value part, such as true;false for an update that was found and declined.
		return event[1];
	}

	/** Runs the main looper until the code starts an activity, for at most the given time. */
	private Intent started(long millis) throws Exception {
		// Sleeps 20 ms between rounds and returns null once time runs out, which lets tests assert
		// that nothing was started.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
		}
		return null;
	}

	/** Opens the UpdateActivity that the code started and returns its dialog. */
	private AlertDialog updateDialog() throws Exception {
		Intent intent = started(10000);
		assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());
		// Creating the activity from the started intent shows its dialog, which the shadow then
		// reports as the latest one.
		Robolectric.buildActivity(UpdateActivity.class, intent).setup();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Serves the version file, checks from 0.0.19 and presses the update dialog's update. */
	private void pressUpdate(String versionJson) throws Exception {
		serve("version.json", versionJson.getBytes());
		checkUpdate("0.0.19", false);
		updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Pressing update reports true;true, meaning an update was found and accepted.
		assertEquals("true;true", event());
	}

	private void assertInstallerOpensApkEqualTo(byte[] expected) throws Exception {
		Intent installer = started(10000);
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(apk.getAbsolutePath(), installer.getData().getPath());
		// Compares the saved file byte for byte, not only the path the intent names.
		assertArrayEquals(expected, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void noNewerVersionOrNoVersionFileReportsFalse() throws Exception {
		// No version.json is served yet, and that too reports false;false.
		checkUpdate("1.0.0", false);
		assertEquals("false;false", event());
		// An empty list offers nothing, even to version 0.0.0.
		serve("version.json", "[]".getBytes());
		checkUpdate("0.0.0", false);
		assertEquals("false;false", event());
		// Without this, the cached empty list would be reused instead of reading the new file.
		forgetVersionFile();
		serve("version.json", ("[{\"version\":\"0.9.9\",\"downloadURL\":\"" + URL + "new.apk\"}]").getBytes());
		checkUpdate("1.0.0", false);
		assertEquals("false;false", event());
		// None of these checks opens the update dialog.
		assertNull(started(200));
	}

	@Test
	public void laterFinishesAndReportsTrueFalse() throws Exception {
		serve("version.json", VERSION.getBytes());
		checkUpdate("0.0.19", false);
		AlertDialog dialog = updateDialog();
		// The message names both the running version and the offered one.
		assertTrue(shadowOf(dialog).getMessage().toString().contains("0.0.19"));
		assertTrue(shadowOf(dialog).getMessage().toString().contains("0.0.20"));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("true;false", event());
	}

	@Test
	public void updateDownloadsTheApkAndOpensTheInstaller() throws Exception {
		serve("new.apk", NEW_APK);
		archiveSignedBy(INSTALLED);
		pressUpdate(VERSION);
		assertInstallerOpensApkEqualTo(NEW_APK);
	}

	@Test
	public void refusedSignatureDeletesTheFileAndLaterInTheFailedDialogEnds() throws Exception {
		serve("new.apk", "apk by someone else".getBytes());
		// The faked archive signature, not the served bytes, is what gets refused.
		archiveSignedBy(new Signature(new byte[] { 9 }));
		pressUpdate(VERSION);
		// A second UpdateActivity opens with the failure dialog after the refused file has been
		// deleted.
		AlertDialog failed = updateDialog();
		assertFalse(apk.exists());
		assertEquals("下载更新包失败", shadowOf(failed).getMessage().toString());
		failed.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("true;false", event());
		assertNull(started(500));
	}

	@Test
	public void failedDownloadOffersRetryWhichDownloadsAgain() throws Exception {
		// No new.apk is served, so the first download fails.
		pressUpdate(VERSION);
		AlertDialog failed = updateDialog();

		// Served only now, so it is the retry that succeeds.
		serve("new.apk", NEW_APK);
		archiveSignedBy(INSTALLED);
		failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("true;true", event());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertInstallerOpensApkEqualTo(NEW_APK);
	}

	@Test
	public void patchIsAppliedToTheInstalledApk() throws Exception {
		// Uses the installed package's own file as the old version, so a real binary patch can be
		// made from it.
		File installed = new File(UpdateActivity.getApkPath(app));
		byte[] old = Files.readAllBytes(installed.toPath());
		// The new version is the old bytes shifted five places into an array ten bytes longer, so
		// the patch is not empty.
		byte[] newApk = new byte[old.length + 10];
		System.arraycopy(old, 0, newApk, 5, old.length);
		ByteArrayOutputStream patch = new ByteArrayOutputStream();
		Diff.diff(old, newApk, patch);
		serve("0.0.19_0.0.20.patch", patch.toByteArray());
		// The MD5 under key 0.0.19 matches the installed file, and downloadURL names a file that
		// is not served, so only the patch route can produce the apk.
		String md5 = UpdateActivity.toHexString(MessageDigest.getInstance("MD5").digest(old));
		archiveSignedBy(INSTALLED);
		serve("version.json", ("[{\"version\":\"0.0.20\",\"downloadURL\":\"" + URL + "missing.apk\",\"0.0.19_0.0.20\":\""
				+ URL + "0.0.19_0.0.20.patch\",\"md5\":{\"0.0.19\":\"" + md5 + "\"}}]").getBytes());
		checkUpdate("0.0.19", false);
		updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The main looper runs the press alone: bspatch has to run on the download thread.
		shadowOf(Looper.getMainLooper()).runOneTask();
		// Waits up to ten seconds for the patched file without running the looper again, showing
		// the patch did not depend on it.
		for (int i = 0; i < 500 && !apk.exists(); i++) {
			Thread.sleep(20);
		}
		assertTrue("patched before the main looper ran again", apk.exists());
		assertEquals("true;true", event());
		assertInstallerOpensApkEqualTo(newApk);
	}

	@Test
	public void aCopyWithAnotherMd5FallsBackToTheFullDownload() throws Exception {
		serve("new.apk", NEW_APK);
		archiveSignedBy(INSTALLED);
		// The MD5 0 cannot match the installed file, so the unserved none.patch is skipped and
		// new.apk is downloaded in full.
		pressUpdate("[{\"version\":\"0.0.20\",\"downloadURL\":\"" + URL + "new.apk\",\"0.0.19_0.0.20\":\""
				+ URL + "none.patch\",\"md5\":{\"0.0.19\":\"0\"}}]");
		assertInstallerOpensApkEqualTo(NEW_APK);
	}

	@Test
	public void onlyOnWifiChecksNothingOnAMobileNetwork() throws Exception {
		serve("version.json", VERSION.getBytes());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With Wi-Fi-only checking on a mobile network, the check reports false;false and shows no
		// dialog.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		checkUpdate("0.0.19", true);
		assertEquals("false;false", event());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		checkUpdate("0.0.19", true);
		// On Wi-Fi the same check goes on to start the update activity.
		assertEquals(UpdateActivity.class.getName(), started(10000).getComponent().getClassName());
	}

	@Test
	public void packageReplacedDeletesTheDownloadedFiles() throws Exception {
		// The download and its .patch and .tmp companions, each given one byte so that they exist.
		File[] files = { apk, new File(apk.getPath() + ".patch"), new File(apk.getPath() + ".tmp") };
		for (File file : files) {
			Files.write(file.toPath(), new byte[] { 1 });
		}
		app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
		// The broadcast is delivered on the main looper, so idling it lets the receiver run before
		// the files are checked.
		shadowOf(Looper.getMainLooper()).idle();
		for (File file : files) {
			assertFalse(file.exists());
		}
	}
}
