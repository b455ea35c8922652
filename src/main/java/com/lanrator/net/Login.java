/*
 * Logs a user in by posting company, game, server, name and an MD5 password hash, RSA-encrypted
 * through Crypto, to the login endpoint. It then decrypts the reply to fill the user id, user name
 * and session id. Every outcome, including local validation and caught exceptions, is stored as a
 * code in result, which getResult returns and doLogin compares with RES_SUCCESS. doLogout only
 * resets a successful result and leaves the stored identifiers as they were.
 */
package com.lanrator.net;

import com.lanrator.security.Crypto;
import com.lanrator.util.HttpUtil;
import com.lanrator.util.MD5;
import com.lanrator.util.SdkProperties;
import com.lanrator.util.Validator;

import java.io.IOException;
import java.net.ConnectException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class Login {

	/**
	 * Starts as RES_NOTWORK so that getResult before any login does not report success.
	 */
	private String result = ErrorCode.RES_NOTWORK;
	
	private String userid = "";
	
	private String username = "";
	
	private String sessionid = "";

	/**
	 * 登录动作略耗时，需在单独线程用执行；执行完毕后应调用getResult方法来获取结果
	 * 
	 * @param name 用户名
	 * @param passwd 密码
	 * @return 是否登录成功
	 */
	public boolean doLogin(String name, String passwd) {
		return doLogin(name, passwd, false);
	}
	
	
	/**
	 * 登录动作略耗时，需在单独线程用执行；执行完毕后应调用getResult方法来获取结果
	 * 
	 * @param name 用户名
	 * @param passwd 密码
	 * @param hash 表示passwd是否已是哈希值
	 * @return 是否登录成功
	 */
	public boolean doLogin(String name, String passwd, boolean hash) {


		// 检查密码长度是否合法
		if (!hash && !Validator.validatePassword(passwd)) {
			
			// Only plain passwords are validated; a caller passing hash=true skips this check.
			result = ErrorCode.RES_ERR_PASSWORD;
			return false;
		}
			
		// 发送网络请求
		try {
			
			// 读取参数
			String url = SdkProperties.serverURL();
			String company = SdkProperties.company();
			String game = SdkProperties.game();
			String server = SdkProperties.gameServer();
			
			// 获得密码哈希值
			String hash_passwd = hash ? passwd : MD5.update(name + passwd);
			
			// 准备参数
			JSONObject content = new JSONObject();
			content.put("company", company);
			content.put("game", game);
			content.put("server", server);
			content.put("name", name);
			// The hash is MD5 of name followed by password, so name "alice" and password "secret1"
			// hash "alicesecret1". With hash=true, passwd must already be that value.
			content.put("pass", hash_passwd);

			// 进行远程通讯
			Map<String, String> params = new HashMap<String, String>(); 
			params.put("company", company);
			params.put("content", Crypto.encryptURLParam(content.toString()));
			String response = HttpUtil.postForm(url + "login", params);
			
			// 检查返回值
			JSONObject res = new JSONObject(response);
			// A server error string is stored verbatim as result; only a content field is
			// decrypted with the private key.
			if (res.has("error")) {
				result = res.getString("error");
			} else if (res.has("content")) {
				String resp = Crypto.decryptURLParam(res.getString("content"));
				JSONObject body = new JSONObject(resp);
				// Missing fields throw JSONException and yield RES_ERR_JSON, but fields read
				// before the failure have already replaced the earlier values.
				userid = body.getString("userid");
				username = body.getString("username");
				sessionid = body.getString("session");
				result = body.getString("result");
			} else {
				result = ErrorCode.RES_ERR_RESPONSE;
			}
			
			// 只输出未解密的响应，避免会话编号写入日志
			System.out.println(res.toString());
		
		} catch (ConnectException e) {
			
			// ConnectException is an IOException, so both map to RES_ERR_NETWORK.
			result = ErrorCode.RES_ERR_NETWORK;
			e.printStackTrace();
			
		} catch (IOException e) {
			
			result = ErrorCode.RES_ERR_NETWORK;
			e.printStackTrace();
			
		} catch (JSONException e) {
			
			result = ErrorCode.RES_ERR_JSON;
			e.printStackTrace();
			
		} catch (NoSuchAlgorithmException e) {
			
			result = ErrorCode.RES_ERR_ENCRYPTO;
			e.printStackTrace();
			
		}
		
		// True only when the final code is exactly "success".
		return result.equals(ErrorCode.RES_SUCCESS);
	}
	
	
	/**
	 * 登出动作
	 */
	public void doLogout() {
		
		if (result.equals(ErrorCode.RES_SUCCESS)) {
			result = ErrorCode.RES_NOTWORK;
		}
	}
	
	public String getUserId() {
		return userid;
	}
	
	public String getUserName() {
		return username;
	}

	public String getSessionId() {
		return sessionid;
	}
	
	/**
	 * 获取响应
	 */
	public String getResult() {
		return result;
	}

}
