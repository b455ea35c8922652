/*
 * Reports a user's id, name, MAC address, game and server to the stat endpoint as RSA-encrypted
 * content and prints the raw reply. Network and JSON failures are printed and swallowed, so the
 * caller gets no signal of success or failure.
 */
package com.lanrator.net;

import com.lanrator.security.Crypto;
import com.lanrator.util.HttpUtil;
import com.lanrator.util.SdkProperties;

import java.io.IOException;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计上报协议
 */
public class Stat {

	/**
	 * 统计上报（无返回值，即“发后即忘”模式）
	 * 
	 * @param userid 用户编号
	 * @param username 用户名
	 * @param mac MAC地址
	 * @param game 游戏
	 * @param server 服务器
	 */
	public void doStat(String userid, String username, String mac, int game, int server) {
		
		try {
			
			// read properties
			String company = SdkProperties.company();
			String url = SdkProperties.serverURL();
			
			// create json
			JSONObject json = new JSONObject();
			json.put("userid", userid);
			json.put("username", username);
			json.put("mac", mac);
			json.put("game", game);
			json.put("server", server);
			
			// send notify
			Map<String, String> params = new HashMap<String, String>(); 
			params.put("company", company);
			// If encryption fails, Crypto returns null, and the map then holds null for content.
			params.put("content", Crypto.encryptURLParam(json.toString()));
			String response = HttpUtil.postForm(url + "stat", params);
			System.out.println(response);
			
		} catch (ConnectException e) {
			
			// ConnectException is caught before its superclass IOException; both only print the
			// trace.
			e.printStackTrace();
			
		} catch (IOException e) {
			
			e.printStackTrace();
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
	}
}
