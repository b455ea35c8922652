/*
 * Deletes downloaded update files when a broadcast arrives. Three names are built from the
 * configured save name: the name itself, the name plus ".patch" and the name plus ".tmp".
 */
package com.lanrator.androidext.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.lanrator.util.SdkProperties;

import java.io.File;

public class ReplaceBroadcastReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {

		// The config path set here is fixed and differs from the one "ffiInit" builds.
		SdkProperties.setConfigFileName("/assets/bfsdk.properties");
		String apkSaveName = SdkProperties
				.getProperty("updateApkSaveName");

		File tmpApkFile;
		File oldApkFile;
		File apkFile;

		boolean hasSDCard = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断是否存在SD卡
		if (hasSDCard) {// 判断SD卡是否存在
			apkFile = new File(Environment.getExternalStorageDirectory(),
					apkSaveName);
			tmpApkFile = new File(Environment.getExternalStorageDirectory(),
					apkSaveName + ".patch");
			oldApkFile = new File(Environment.getExternalStorageDirectory(),
					apkSaveName + ".tmp");
		} else {
			// Without mounted external storage, the files are looked for in the app's private
			// files directory instead.
			String apkPath = context.getFileStreamPath(apkSaveName)
					.getAbsolutePath();
			apkFile = new File(apkPath);
			tmpApkFile = new File(apkPath + ".patch");
			oldApkFile = new File(apkPath + ".tmp");
		}

		// Each file is deleted only if present, so a missing file is skipped; for a save name
		// "game.apk" the targets are game.apk, game.apk.patch and game.apk.tmp.
		if (apkFile.exists()) {
			apkFile.delete();
		}
		if (tmpApkFile.exists()) {
			tmpApkFile.delete();
		}
		if (oldApkFile.exists()) {
			oldApkFile.delete();
		}

		Log.i("ApkDelete", "down load apk file was deleted.");

	}

}
