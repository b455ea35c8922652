/*
 * Handles "ffiInit" by pointing SdkProperties at a configuration file, then returns null.
 */
package com.lanrator.androidext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lanrator.util.SdkProperties;

public class AneInitFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		// The path is the user.dir property with "assets/bfsdk.properties" appended directly, with
		// no separator added between them.
		String cfgFileName = System.getProperty("user.dir") + "assets/bfsdk.properties";
		SdkProperties.setConfigFileName(cfgFileName);
		System.out.println("====================1 AneInitFunction called");
		return null;
	}

}
