/*
 * Reads a properties file from the classpath or, failing that, the file system, and fills in
 * values for the keys a caller has already put in a map.
 */
package com.lanrator.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class PropertiesUtil {

	public static Properties getProperties(String fileName) {
		Properties prop = new Properties();
		
		try {
			System.out.println("loading properties file from: " + fileName);
			
			InputStream ins = PropertiesUtil.class.getResourceAsStream(fileName);
			if (ins == null) {
				ins = new FileInputStream(fileName); 
			}
			
			try {
				prop.load(ins);
			} finally {
				ins.close();
			}
			
		} catch (Exception e) {
			// Failures are only printed, so the caller gets an empty or partly loaded result.
			e.printStackTrace();
		}
		
		return prop;
	}
	
	public static void loadProperties(String fileName, Map<String, String> keyValuePairs) {
		
		Properties prop = getProperties(fileName);
		
		Iterator<String> it = keyValuePairs.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			// A key that is absent from the file becomes null.
			keyValuePairs.put(key, prop.getProperty(key));
		}
	}
}
