/*
 * Caches SDK settings from one config file in a static map, which the first call to any accessor
 * loads. setConfigFileName only affects the preset keys if it runs before that first call, because
 * they are loaded once.
 */
package com.lanrator.util;

import java.util.HashMap;
import java.util.Map;

public class SdkProperties {
	private static String DEFAULT_CONFIG_FILENAME = System.getProperty("user.dir") + "/config/bfsdk.properties";
	
	private static Map<String, String> props = null;
	
	public static void setConfigFileName(String name)
	{
		DEFAULT_CONFIG_FILENAME = name;
	}
	
	private static synchronized void loadParams() {
		if (props == null) {
			props = new HashMap<String, String>();
			
			// Seeding these six keys decides which entries loadProperties fills; a key missing
			// from the file maps to null, not to the empty string.
			props.put("serverURL", "");
			props.put("company", "");
			props.put("game", "");
			props.put("gameServer", "");
			props.put("pubKey", "");
			props.put("priKey", "");
			
			PropertiesUtil.loadProperties(DEFAULT_CONFIG_FILENAME, props);
		}
	}
	
	public static String serverURL() {
		loadParams();
		return props.get("serverURL");
	}
	
	public static String company() {
		loadParams();
		return props.get("company");
	}

	public static String game() {
		loadParams();
		return props.get("game");
	}
	
	public static String gameServer() {
		loadParams();
		return props.get("gameServer");
	}
	
	public static String pubKey() {
		loadParams();
		return props.get("pubKey");
	}

	public static String priKey() {
		loadParams();
		return props.get("priKey");
	}
	
	public static synchronized String getProperty(String key) {
		loadParams();
		
		String value;
		if (props != null && props.containsKey(key)) {
			value = props.get(key);
		} else {
			// A key outside the preset six is read from the file on demand and cached, so a second
			// call for the same key skips the file.
			Map<String, String> map = new HashMap<String, String>();
			map.put(key, "");
		
			PropertiesUtil.loadProperties(DEFAULT_CONFIG_FILENAME, map);
			value = map.get(key);
			props.put(key, value);
		}
		
		return value;
	}
}
