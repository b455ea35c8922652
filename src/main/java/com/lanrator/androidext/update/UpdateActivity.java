/*
 * Checks a server version list on a background thread and, when the configured client version is
 * older, opens this activity to offer the update. The static fields carry the server answer (new
 * version, full and patch URLs, expected MD5 of the installed APK) from checkUpdate into the
 * activity instance, so checkUpdate must run before the activity starts. After the user accepts, a
 * worker thread takes one of two paths. It either copies the installed APK, downloads a patch and
 * applies it through BsdiffJNI, or downloads the full APK. Both paths end on the main handler in
 * update(), which opens the installer only when the package name and signatures match the
 * installed app.
 */
package com.lanrator.androidext.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.lanrator.util.SdkProperties;
import com.lib.bsdiff.BsdiffJNI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateActivity extends Activity {

	private static final String TAG = "Update";

	/**
	 * Created with the activity on the main thread; down() and downPatch() post to it so that
	 * dialog and install steps run there rather than on the download threads.
	 */
	private Handler handler = new Handler();
	/**
	 * Static so checkUpdate can store it before any activity exists; each call to checkUpdate
	 * replaces it.
	 */
	private static Callback callback;

	/**
	 * Filled by getServerVerCode; it stays "" until then, and is reset to "" when the server entry
	 * lacks a required field.
	 */
	private static String newVersion = "";
	private static String newApkPatchDownloadURL = "";
	private static String newApkDownloadURL = "";

	private static String updateURL = "";
	private static String verJsonFileName = "";
	private static String updateApkSaveName = "";

	/**
	 * Raw server JSON cached for the process; once it is non-empty, later checks reparse it
	 * instead of fetching again.
	 */
	private static String verjson = "";
	/**
	 * True only when the server entry has a key named clientVersion_newVersion. It is cleared when
	 * external storage is not mounted and when the old APK copy fails its check.
	 */
	private static boolean patchMode = false;
	/**
	 * Expected lowercase hex MD5 of the installed APK, read from the "md5" object under the client
	 * version. Null means the copied APK is accepted without a hash check.
	 */
	private static String oldApkMd5Sum = null;

	public ProgressDialog pBar;
	/**
	 * Set in onCreate. True stores every download in the external storage root; false stores them
	 * in the app's private files directory.
	 */
	private boolean downloadToSDCard = true;
	private Context context = null;
	private String oldApkPath = null;

	/**
	 * Returns at once. The outcome arrives later, either as this activity being started from the
	 * worker thread or as onCheckResult(false, false).
	 */
	static void checkUpdate(final Context context, Callback callbakHandler) {
		callback = callbakHandler;

		new Thread() {
			@Override
			public void run() {
				updateURL = SdkProperties.getProperty("updateURL");
				verJsonFileName = SdkProperties.getProperty("verJson");
				updateApkSaveName = SdkProperties.getProperty("updateApkSaveName");

				System.out.println("========================== udateURL: " + updateURL);
				// Short-circuit order matters: the Wi-Fi test runs first, then getServerVerCode
				// fills newVersion, then needUpdate reads it. With onlyUseWifi true on mobile
				// data, the server is never contacted.
				if (!(Config.onlyUseWifi && !isWifi(context)) && getServerVerCode() && needUpdate()) {
					Intent intent = new Intent(context, UpdateActivity.class);
					context.startActivity(intent);
				} else {
					System.out.println("=================================== no need update");
					callback.onCheckResult(false, false);
				}
			}
		}.start();

	}

	/**
	 * False when there is no active network at all.
	 */
	static boolean isWifi(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Compares the first three dot-separated numeric parts, and the first part that differs
	 * decides. For example, 1.2.10 against 1.3.0 ties at index 0, then 2 < 3 gives true. Equal
	 * versions give false. Both strings need at least three numeric parts.
	 */
	static boolean needUpdate() {
		System.out.println("=================================== cliVer=" + Config.clientVersion + ", newVer=" + newVersion);
		String cliVer[] = Config.clientVersion.split("\\.");
		String newVer[] = newVersion.split("\\.");
		for (int i = 0; i < 3; i++) {
			int cli = Integer.parseInt(cliVer[i]), ver = Integer.parseInt(newVer[i]);
			if (cli != ver)
				return cli < ver;
		}
		return false;
	}

	/**
	 * Scans every installed application for this package and returns its sourceDir, or null when
	 * no entry matches.
	 */
	static String getApkPath(Context context) {
		PackageManager pm = context.getPackageManager();
		String path = null;

		String packageName = context.getPackageName();

		List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		for (ApplicationInfo packageInfo : packages) {
			Log.d("PackageList", "package: " + packageInfo.packageName
					+ ", sourceDir: " + packageInfo.sourceDir);
			if (packageInfo.packageName.equals(packageName))
				path = packageInfo.sourceDir;
		}
		Log.d("PackageList", "target apk path: " + path);
		return path;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		System.out.println("=========================== update activity oncreate");
		// Without mounted external storage, patching is turned off, so the full APK is downloaded
		// into private storage.
		downloadToSDCard = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (!downloadToSDCard) {
			patchMode = false;
			oldApkPath = null;
		}

		// The flag is cleared before the retry dialog is shown, so the next creation shows the
		// normal offer again.
		if( Config.downloadFail ) {
			Config.downloadFail = false;
			downloadFail();
		}else{
			doNewVersionUpdate();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Returns true only when the JSON array is non-empty and its first element has both "version"
	 * and "downloadURL". A missing field or any parse or network exception gives false.
	 */
	private static boolean getServerVerCode() {

		try {
			// The random r parameter (0 to 99999) makes repeated fetches use differing URLs.
			if (verjson.length() == 0)
				verjson = NetworkTool
						.getContent(updateURL
								+ verJsonFileName
								+ "?r="
								+ String.valueOf((int) (Math.random() * 100000.0)));

			System.out.println("====================== verJson=" + verjson);
			JSONArray array = new JSONArray(verjson);
			if (array.length() > 0) {
				JSONObject obj = array.getJSONObject(0);

				try {
					newVersion = obj.getString("version");
					newApkDownloadURL = obj.getString("downloadURL");
					// For client 1.0.0 and server 1.0.1, the patch URL is looked up under the key
					// "1.0.0_1.0.1".
					String patchVersion = Config.clientVersion + "_" + newVersion;
					if( obj.has(patchVersion) ){ // support for apk patch
						patchMode = true;							
						newApkPatchDownloadURL = obj.getString(patchVersion);						
						if(obj.has("md5")){
							JSONObject md5 = obj.getJSONObject("md5");
							if(md5 != null && md5.has(Config.clientVersion)){
								oldApkMd5Sum = md5.getString(Config.clientVersion);
							}
						}
					}else{
						patchMode = false;
					}
					System.out.println("====================== newVerName="
							+ newVersion + ", url=" + newApkDownloadURL);
				} catch (Exception e) {
					newVersion = "";
					newApkDownloadURL = "";
					return false;
				}
			}

			return array.length() > 0;
		} catch (Exception e) {
			System.out
					.println("============================== getServerVerCode erro: "
							+ e.getMessage());
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}

		return false;

	}

	/**
	 * The dialog can't be cancelled by touch or the back key, so only its two buttons move things
	 * on.
	 */
	private void doNewVersionUpdate() {
		System.out.println("=============================== doNewVersionUpdate");
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(Config.clientVersion);
		sb.append(", 发现新版本:");
		sb.append(newVersion);
		sb.append(", 是否更新?");
		Dialog dialog = new AlertDialog.Builder(this).setTitle("封神三国")
				.setMessage(sb.toString())
				// 设置内容
				.setPositiveButton("更新",// 设置确定按钮
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								pBar = new ProgressDialog(UpdateActivity.this);
								pBar.setTitle("下载更新包");
								pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								pBar.setCanceledOnTouchOutside(false);
								pBar.setCancelable(false);
								pBar.show();
								oldApkPath = getApkPath(context);
								// onCheckResult(true, true) fires as soon as the download thread
								// starts, not when it finishes. The patch path needs both
								// patchMode and a located APK.
								if( patchMode && oldApkPath != null)
									downPatchFile(newApkPatchDownloadURL);
								else
									downFile(newApkDownloadURL);
								callback.onCheckResult(true, true);
							}

						})
				.setNegativeButton("暂不更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
								callback.onCheckResult(true, false);
							}
						}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Runs on a new thread. It first copies the installed APK to <saveName>.tmp and hashes it in
	 * the same pass. The patch is downloaded only if the copy succeeded and its hash matches the
	 * server value or no value was given; otherwise it falls back to downFile. After the patch is
	 * saved as <saveName>.patch, downPatch runs on this same thread.
	 */
	void downPatchFile(final String url) {
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					
					String oldFilePath;
					if (downloadToSDCard) {
						oldFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + updateApkSaveName + ".tmp";
					} else {
						oldFilePath = context.getFileStreamPath(updateApkSaveName).getAbsolutePath() + ".tmp";
					}					
					String md5sum = CopySdcardFile(oldApkPath, oldFilePath, null);
					if( md5sum != null && (oldApkMd5Sum == null || md5sum.equals(oldApkMd5Sum))) {
					
						response = client.execute(get);
						System.out
								.println("===================================== downPatchFile response: "
										+ response.toString());
						HttpEntity entity = response.getEntity();
	
						long length = entity.getContentLength();
						// Progress is counted in KiB. A 3,145,728-byte body gives a max of 3072;
						// an unknown length of -1 gives 0.
						pBar.setMax((int)(length/1024));
						System.out
								.println("===================================== downPatchFile length: "
										+ length);
						InputStream is = entity.getContent();
						FileOutputStream fileOutputStream = null;
						if (is != null) {
							if (downloadToSDCard) {
								File file = new File(Environment
										.getExternalStorageDirectory(), updateApkSaveName + ".patch");
								fileOutputStream = new FileOutputStream(file);
							} else {
								fileOutputStream = context.openFileOutput(
										updateApkSaveName + ".patch", MODE_WORLD_READABLE);
							}
							byte[] buf = new byte[1024];
							int ch = -1;
							int count = 0;
							while ((ch = is.read(buf)) != -1) {
								fileOutputStream.write(buf, 0, ch);
								count += ch;
								pBar.setProgress(count/1024);
								System.out
										.println("===================================== downPatchFile: "
												+ ((count * 1.0) / length));
							}
	
						}
						fileOutputStream.flush();
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						downPatch();
					} else {
						patchMode = false;
						oldApkPath = null;
						// downFile starts its own thread and reuses the progress dialog that is
						// already shown.
						downFile(newApkDownloadURL);						
					}
				} catch (ClientProtocolException e) {
					System.out
							.println("======================================== downPatchFile ClientProtocolException:"
									+ e.getMessage());
					e.printStackTrace();
					// Both catch blocks report the same way: the check is reported as declined,
					// the dialog closes, the activity finishes, and then onDownloadErro fires.
					callback.onCheckResult(true, false);
					pBar.cancel();
					finish();
					callback.onDownloadErro();
				} catch (IOException e) {
					System.out
							.println("======================================== downPatchFile IOException:"
									+ e.getMessage());
					e.printStackTrace();
					callback.onCheckResult(true, false);
					pBar.cancel();

					finish();

					callback.onDownloadErro();

				}
			}
		}.start();
	}
	
	/**
	 * Streams the full APK straight to the save name with the same KiB progress as the patch path,
	 * then hands off to down(). Errors end the same way as in downPatchFile.
	 */
	void downFile(final String url) {
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					System.out
							.println("===================================== download response: "
									+ response.toString());
					HttpEntity entity = response.getEntity();

					long length = entity.getContentLength();
					pBar.setMax((int)(length/1024));
					System.out
							.println("===================================== download length: "
									+ length);
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						if (downloadToSDCard) {
							File file = new File(Environment
									.getExternalStorageDirectory(), updateApkSaveName);
							fileOutputStream = new FileOutputStream(file);
						} else {
							fileOutputStream = context.openFileOutput(
									updateApkSaveName, MODE_WORLD_READABLE);
						}
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							pBar.setProgress(count/1024);
							System.out
									.println("===================================== downloading: "
											+ ((count * 1.0) / length));
						}

					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					down();
				} catch (ClientProtocolException e) {
					System.out
							.println("======================================== download ClientProtocolException:"
									+ e.getMessage());
					e.printStackTrace();
					callback.onCheckResult(true, false);
					pBar.cancel();

					finish();

					callback.onDownloadErro();
				} catch (IOException e) {
					System.out
							.println("======================================== download IOException:"
									+ e.getMessage());
					e.printStackTrace();
					callback.onCheckResult(true, false);
					pBar.cancel();

					finish();

					callback.onDownloadErro();

				}
			}
		}.start();
	}
	
	/**
	 * The retry path always downloads the full APK and ignores patchMode. It uses a spinner, so
	 * the KiB progress calls set no visible bar.
	 */
	private void downloadFail() {
		System.out.println("=============================== downloadFail");
		Dialog dialog = new AlertDialog.Builder(this).setTitle("封神三国")
				.setMessage("下载更新包失败")
				// 设置内容
				.setPositiveButton("重试",// 设置确定按钮
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								pBar = new ProgressDialog(UpdateActivity.this);
								pBar.setTitle("正在下载");
								pBar.setMessage("请稍候...");
								pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								pBar.show();
								downFile(newApkDownloadURL);
								callback.onCheckResult(true, true);
							}

						})
				.setNegativeButton("暂不更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
								callback.onCheckResult(true, false);
							}
						}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * update() must run on the main thread, so it is posted together with closing the dialog.
	 */
	void down() {
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				update();
			}
		});
	}
	
	/**
	 * Called on the download thread, so the first post only restyles the dialog while the patch
	 * itself runs here.
	 */
	void downPatch() {
		handler.post(new Runnable() {
			public void run() {
				pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pBar.setTitle("准备安装");
			}
		});
		
		// run bspatch on the download thread; the main thread only shows the dialog
		BsdiffJNI bsdiff = new BsdiffJNI();
		// These paths must match the names downPatchFile wrote: <saveName>.tmp for the old APK and
		// <saveName>.patch for the patch.
		String oldFilePath;
		if (downloadToSDCard) {
			oldFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + updateApkSaveName + ".tmp";
		} else {
			oldFilePath = context.getFileStreamPath(updateApkSaveName).getAbsolutePath() + ".tmp";
		}
		String patchFilePath;
		if (downloadToSDCard) {
			patchFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + updateApkSaveName + ".patch";
		} else {
			patchFilePath = context.getFileStreamPath(updateApkSaveName).getAbsolutePath() + ".patch";
		}		
		// The second argument is the plain save path, which is the same file update() checks and
		// installs.
		bsdiff.bspatch(oldFilePath, 
				downloadToSDCard ? (Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + updateApkSaveName) : context.getFileStreamPath(updateApkSaveName).getAbsolutePath(), 
				patchFilePath);

		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				update();
			}
		});
	}

	/**
	 * Rebuilds the path with the same rule the downloads used. If the signature check fails, it
	 * deletes the file, finishes, and reports onDownloadErro. Otherwise it opens the package
	 * archive with ACTION_VIEW and leaves the activity open.
	 */
	void update() {
		File file;
		if (downloadToSDCard) {
			file = new File(Environment.getExternalStorageDirectory(),
					updateApkSaveName);
		} else {
			String absPath = context.getFileStreamPath(updateApkSaveName)
					.getAbsolutePath();
			file = new File(absPath);
		}

		if (!hasSameSignature(file)) {
			Log.e(TAG, "update package signature does not match installed package: " + file.getAbsolutePath());
			file.delete();
			finish();
			callback.onDownloadErro();
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * False when the archive can't be parsed, carries no signatures, or names another package.
	 * Otherwise the installed and downloaded signature arrays must be equal element by element and
	 * in the same order.
	 */
	private boolean hasSameSignature(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Copies a directory tree recursively and ignores each file's copy result. Names are appended
	 * directly to toFile, so it must end with "/": copy("/a/", "/b/") sends /a/x to /b/x. Returns
	 * 0 when the source exists and -1 otherwise.
	 */
	public static int copy(String fromFile, String toFile) {
		File fromDir = new File(fromFile);// 最外层目录

		if (fromDir.exists()) {// 如果目录存在（无论是文件还是文件夹）
			// 得到目录下的所有子文件和子文件夹
			File[] list = fromDir.listFiles();
			File toDir = new File(toFile);
			// 判断文件目录是否存在
			if (!toDir.exists()) {
				toDir.mkdirs();
			}
			for (int i = 0; i < list.length; i++) {
				if (list[i].isDirectory()) {
					copy(list[i].getPath() + "/", toFile + list[i].getName()
							+ "/");
				} else {
					CopySdcardFile(list[i].getPath(), toFile + list[i].getName(), null);
				}
			}
			return 0;
		} else {
			return -1;
		}
	}

    private final static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    /**
     * Emits two lowercase hex digits per byte, high nibble first. The masks and the unsigned shift
     * keep negative bytes correct, so (byte)0xA5 gives "a5".
     */
    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Copies and MD5-hashes in one pass and returns the digest as lowercase hex, or null on any
     * exception. The progress dialog is optional and measured in KiB.
     */
    public static String CopySdcardFile(String fromFile, String toFile, ProgressDialog pBar) {
    	Log.d("CopySdcardFile", "from: " + fromFile + ", to: " + toFile);
        try {
        	MessageDigest    md5 = MessageDigest.getInstance("MD5");        	
        	File file = new File(fromFile);
        	long length = file.length();
        	if(pBar!= null)
        		pBar.setMax((int)(length/1024));
            InputStream fosfrom = new FileInputStream(fromFile);
            OutputStream fosto = new FileOutputStream(toFile);
            byte bt[] = new byte[1024];
            int c;
            int prg = 0;
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c);
                md5.update(bt, 0, c);
                prg+= c;
                if(pBar != null)
                	pBar.setProgress(prg/1024);
            }
            // Integer KiB rounding can leave the bar short, so it is set to max at the end. A
            // 2500-byte file gives a max of 2 and a final value of 2.
            if(pBar != null)
            	pBar.setProgress(pBar.getMax());
            fosfrom.close();
            fosto.close();
            return toHexString(md5.digest());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
