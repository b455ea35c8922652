/*
 * String result codes that Login and Signup store and compare with equals. Codes taken from a
 * server reply are stored as-is, so a result may also be a string not listed here.
 */
package com.lanrator.net;

/**
 * 错误代码
 */
public class ErrorCode {
	
	// 成功
	public static final String RES_SUCCESS = "success";
	
	
	// 用户名错误
	public static final String RES_ERR_USERNAME = "invalid-name";
	
	// 密码错误
	public static final String RES_ERR_PASSWORD = "invalid-passwd";
	
	/**
	 * Login's state before any attempt and after doLogout.
	 */
	public static final String RES_NOTWORK = "not-work";
	
	/**
	 * Set when building or parsing JSON throws JSONException.
	 */
	public static final String RES_ERR_JSON = "json-parse";
	
	public static final String RES_ERR_UNKNOW = "exception";
			
	public static final String RES_ERR_ENCRYPTO = "encrypt-error";
	
	public static final String RES_ERR_DECRYPTO="decrypt-error";
	
	// 网络错误
	public static final String RES_ERR_NETWORK = "network-error";
	
	/**
	 * Set when a reply carries neither an error field nor a content field.
	 */
	public static final String RES_ERR_RESPONSE = "error-response";
	
	public static final String RES_ERR_WRONGNAME = "wrong-name";
	
	public static final String RES_ERR_WRONGPASSWD = "wrong-passwd";
	
	public static final String RES_ERR_OTHERS = "other-error";
	
	public static final String RES_ERR_UPDATEFAIL = "update-fail";
	
	
}
