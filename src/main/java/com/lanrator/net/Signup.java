/*
 * Registers an account by posting the name, an MD5 hash of name plus password, the channel and the
 * company, RSA-encrypted through Crypto, to the signup endpoint. The name must pass mobile-number
 * validation first. The outcome code, from local checks, the server or a caught exception, is kept
 * in result for getResult. doSignup makes the same call with channel "0".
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
 * 注册
 */
public class Signup {

	/**
	 * Holds "ok" until the first call; this is not RES_SUCCESS, so getResult before any signup
	 * does not report success.
	 */
	private String result = "ok";
	
	
	/**
	 * 注册（默认渠道"0"）
	 * 
	 * @param name 用户名
	 * @param passwd 密码
	 * @return 是否注册成功
	 */
	public boolean doSignup(String name, String passwd) { 
	
		return doSignupWithChannel(name, passwd, "0");
	}
	
	
	/**
	 * 注册（指定渠道）
	 * 
	 * @param name 用户名
	 * @param passwd 密码
	 * @param channel 平台ID
	 * 
	 * @return 是否注册成功
	 */
	public boolean doSignupWithChannel(String name, String passwd, String channel) { 
		
		// 检查用户名是否合法
		if (!Validator.validateMobileNo(name)) {
			
			// The name is checked before the password, so a call failing both reports
			// RES_ERR_USERNAME.
			result = ErrorCode.RES_ERR_USERNAME;
			return false;
		}
			
		// 检查密码是否合法
		if (!Validator.validatePassword(passwd)) {
			
			result = ErrorCode.RES_ERR_PASSWORD;
			return false;
		}
		
		// 发送网络请求
		try {
			
			// 读取参数
			String company = SdkProperties.company();
			String url = SdkProperties.serverURL();
			
			// 获得密码哈希值
			String hash_passwd = MD5.update(name + passwd);
			
			// 准备参数
			JSONObject content = new JSONObject();
			content.put("name", name);
			content.put("pass", hash_passwd);
			content.put("channel", channel);
			content.put("company", company);
			

			// 进行远程通讯
			Map<String, String> params = new HashMap<String, String>(); 
			params.put("company", company);
			params.put("content", Crypto.encryptURLParam(content.toString()));
			String response = HttpUtil.postForm(url + "signup", params);
			
			// 解析响应
			JSONObject re = new JSONObject(response);
		
			// The reply's error string is copied verbatim, while a content field is decrypted and
			// its result field becomes the code.
			if (re.has("error")) {
				result = re.getString("error");
			} else if (re.has("content")) {
				String resp = Crypto.decryptURLParam(re.getString("content"));
				result = new JSONObject(resp).getString("result");
			} else {
				result = ErrorCode.RES_ERR_RESPONSE;
			}
			
		} catch (ConnectException e) {
			
			// Network failures, JSON errors and NoSuchAlgorithmException each map to a fixed code,
			// so doSignupWithChannel returns false instead of throwing.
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
		
		return result.equals(ErrorCode.RES_SUCCESS);
	}
	

	/**
	 * 获取响应
	 */
	public String getResult() {
		
		return result;
	}

}
