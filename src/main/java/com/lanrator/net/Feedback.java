/*
 * Sends player feedback to the feedback endpoint as one form post and ignores the reply. Unlike
 * the other requests here, the JSON is Base64-encoded from UTF-8 bytes rather than passed through
 * Crypto.
 */
package com.lanrator.net;

import com.lanrator.util.Base64;
import com.lanrator.util.HttpUtil;
import com.lanrator.util.SdkProperties;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈协议
 */
public class Feedback {

	/**
	 * 意见反馈（无返回值，即“发后即忘”模式）
	 * 
	 * @param account 账号
	 * @param playername 玩家
	 * @param game 游戏
	 * @param server 服务器
	 * @param content 意见内容
	 */
	public void doFeedback(String account, String playername, String game, int server, String content) {
		
		// read properties
		String company = SdkProperties.company();
		String url = SdkProperties.serverURL();
		
		// create json
		JSONObject json = new JSONObject();
		try {
			json.put("account", account);
			json.put("player", playername);
			json.put("game", game);
			json.put("server", server);
			json.put("content", content);
		} catch (JSONException e) {
			// A JSON error reaches the caller as an unchecked RuntimeException, whereas encoding
			// and I/O failures below are only printed.
			throw new RuntimeException(e);
		}
		
		// send notify
		try {
			Map<String, String> params = new HashMap<String, String>(); 
			params.put("company", company);
			params.put("feedback", Base64.encode(json.toString().getBytes("UTF-8")));
			HttpUtil.postForm(url + "feedback", params);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}
}
