package com.lanrator.net;

/**
 * AES密钥生成接口
 * 
 * java端只是提供一个接口抽象封装
 */
public class GenAESKey {

	/**
	 * 生成AES密钥；当前实现返回空字符串
	 */
    public static String genKey(){
		return "";
    }
}
