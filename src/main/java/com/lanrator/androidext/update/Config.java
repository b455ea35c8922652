/*
 * Static update settings shared across the update classes for the whole process.
 */
package com.lanrator.androidext.update;

public class Config {
	
	public static boolean onlyUseWifi = false; // 是否只在WIFI下更新
	
	public static String clientVersion = "999.999.999";  
	
	public static boolean downloadFail = false;

}
