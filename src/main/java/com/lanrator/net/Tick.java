/*
 * Builds the keep-alive payload from SdkProperties (company, URL-encoded payNotifyURL, game and
 * server), RSA-encrypts it through Crypto and posts it to the tick endpoint. AutoTick calls doTick
 * on each cycle. Network and JSON failures are printed and swallowed so that the loop keeps
 * running.
 */
package com.lanrator.net;

import com.lanrator.security.Crypto;
import com.lanrator.util.HttpUtil;
import com.lanrator.util.SdkProperties;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送保活协议
 */
public class Tick {

	/**
	 * 发送保活消息，包含了支付异步通知地址。此协议会被定时触发
	 */
	public void doTick() {
		
		try {
			
			// read properties
			String company = SdkProperties.company();
			String url = SdkProperties.serverURL();
			
			// create json
			JSONObject json = new JSONObject();
			json.put("company", company);
			// Prints the pay-notify port and URL to stdout with no separator or newline.
			System.out.print(SdkProperties.getProperty("payNotifyPort"));
			System.out.print(SdkProperties.getProperty("payNotifyURL"));
			json.put("payNotifyURL", URLEncoder.encode(SdkProperties.getProperty("payNotifyURL"), "UTF-8"));
			json.put("game", SdkProperties.game());
			json.put("server", SdkProperties.gameServer());
			
			// send notify
			Map<String, String> params = new HashMap<String, String>(); 
			params.put("company", company);
			params.put("content", Crypto.encryptURLParam(json.toString()));
			String response = HttpUtil.postForm(url + "tick", params);
			// Logs the unencrypted JSON together with the server reply.
			System.out.println("tick: server=" + url + "tick,  params=" + json.toString() + ", response=" + response);
			
			
		} catch (ConnectException e) {
			
			e.printStackTrace();
			
		} catch (IOException e) {
			
			e.printStackTrace();
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
		
		
	}
}
