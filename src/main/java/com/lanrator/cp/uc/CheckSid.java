/*
 * Checks a "uc" channel sid through the configured login server, adding the numeric game and
 * server ids and a channel id read from SdkProperties. doCheck assembles these into JSON, encodes
 * it with Crypto.encryptURLParam, and posts it under cp "uc" to serverURL + "login". It then
 * parses the reply and decodes any content into userid, username, sid and result. The getters
 * return those fields after the call, and result keeps "not-work" until doCheck runs.
 */
package com.lanrator.cp.uc;

import com.lanrator.security.Crypto;
import com.lanrator.util.HttpUtil;
import com.lanrator.util.SdkProperties;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckSid {

	private String result = "not-work";
	private String userid = "";
	private String username = "";
	private String sid = "";

	public CheckSid() {
	}

	public boolean doCheck(String sid) {
		try {
			String serverURL = SdkProperties.serverURL();
			String company = SdkProperties.company();
			String game = SdkProperties.game();
			String gameServer = SdkProperties.gameServer();
			// These three come from named properties, unlike the fixed accessors above; only
			// gameId and serverId are converted to numbers.
			String ucGameId = SdkProperties.getProperty("ucGameId");
			String ucServerId = SdkProperties.getProperty("ucServerId");
			String ucChannelId = SdkProperties.getProperty("ucChannelId");

			JSONObject jsonObj = new JSONObject();
			jsonObj.put("company", company);
			jsonObj.put("game", game);
			jsonObj.put("server", gameServer);
			jsonObj.put("sid", sid);
			
			// Integer.parseInt throws NumberFormatException for a missing or non-numeric property.
			// That exception is not among the caught types, so it leaves doCheck before anything
			// is sent and before result changes.
			jsonObj.put("gameId", Integer.parseInt(ucGameId));
			jsonObj.put("serverId", Integer.parseInt(ucServerId));
			jsonObj.put("channelId", ucChannelId);
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("cp", "uc");
			params.put("company", company);
			params.put("content", Crypto.encryptURLParam(jsonObj.toString()));
			
			String jsonString = HttpUtil.postForm(serverURL + "login", params);
			jsonObj = new JSONObject(jsonString);
			if (jsonObj.has("error")) {
				result = jsonObj.getString("error");
			} else if (jsonObj.has("content")) {
				jsonString = Crypto.decryptURLParam(jsonObj.getString("content"));
				jsonObj = new JSONObject(jsonString);
				userid = jsonObj.getString("userid");
				username = jsonObj.getString("username");
				// this.sid is needed because the argument sid shadows the field; the returned
				// session goes to the field, not the parameter.
				this.sid = jsonObj.getString("session");
				result = jsonObj.getString("result");
				// The session stays out of the log below.
				jsonObj.remove("session");
			} else {
				result = "error-response";
			}
			System.out.println(jsonObj.toString());
		} catch (java.net.ConnectException e) {
			result = "network-error";
			e.printStackTrace();
		} catch (IOException e) {
			result = "network-error";
			e.printStackTrace();
		} catch (JSONException e) {
			result = "json-parse";
			e.printStackTrace();
		}
		// Only an exact "success" result makes this true; the catch codes and "error-response" all
		// give false.
		return result.equals("success");
	}

	public String getUserId() {
		return userid;
	}

	public String getUserName() {
		return username;
	}

	public String getSessionId() {
		return sid;
	}

	public String getResult() {
		return result;
	}
}
