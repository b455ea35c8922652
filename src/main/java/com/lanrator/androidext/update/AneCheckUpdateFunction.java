/*
 * Handles "ffiCheckUpdate" by storing the client version and Wi-Fi setting in Config, then asking
 * UpdateActivity to check for an update. Results reach ActionScript as "checkUpdateResult" status
 * events.
 */
package com.lanrator.androidext.update;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class AneCheckUpdateFunction implements FREFunction {

	@Override
	public FREObject call(final FREContext context, FREObject[] args) {
		System.out.println("=============================== check update");
		try {
			// Config fields are static, so these values stay set for later update code in the
			// process.
			Config.clientVersion = args[0].getAsString();
			Config.onlyUseWifi = args[1].getAsBool();
			System.out.println("====================================== client version: " + Config.clientVersion);
			UpdateActivity.checkUpdate(context.getActivity(), new Callback() {
				// Event level is two booleans joined by a semicolon, for example "true;false" for
				// update found but check failed.
				public void onCheckResult(boolean isUpdate, boolean success) {
					context.dispatchStatusEventAsync("checkUpdateResult", String.valueOf(isUpdate) + ";" +
							String.valueOf(success));
				}

				public void onDownloadErro() {
					System.out.println("=============================== onDownloadErro");
					// The flag is set before UpdateActivity is started.
					Config.downloadFail = true;
					Intent intentUpdate = new Intent(context.getActivity(), UpdateActivity.class);
					context.getActivity().startActivity(intentUpdate);
				}
			}); 
		} catch (IllegalStateException e2) {
		}
		catch (Exception e) {
		}
		return null;
	}

}
