/*
 * Supplies the native function table for one extension context, mapping the five names callable
 * from ActionScript (init, update check, feedback, signup, stat) to their handler objects.
 */
package com.lanrator.androidext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.lanrator.androidext.bfwsdk.AneSignupBfwFunction;
import com.lanrator.androidext.feedback.AneFeedbackFunction;
import com.lanrator.androidext.stat.AneStatFunction;
import com.lanrator.androidext.update.AneCheckUpdateFunction;

import java.util.HashMap;
import java.util.Map;

public class AneContext extends FREContext {
	private Map<String, FREFunction> functionMap = null;
	@Override
	public void dispose() {
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// The map is built on the first call and the same instance is returned afterwards, so each
		// handler is created once per context.
		if (functionMap == null) {
			functionMap = new HashMap<String, FREFunction>();
			functionMap.put("ffiInit", new AneInitFunction());
			functionMap.put("ffiCheckUpdate", new AneCheckUpdateFunction());
			functionMap.put("ffiFeedback", new AneFeedbackFunction());
			functionMap.put("ffiSignup", new AneSignupBfwFunction());
			functionMap.put("ffiStat", new AneStatFunction());
		}
		return functionMap;
	}


}
