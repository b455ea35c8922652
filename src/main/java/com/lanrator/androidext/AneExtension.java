/*
 * Extension entry point that hands out a new AneContext for every requested context type.
 */
package com.lanrator.androidext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AneExtension implements FREExtension {

	@Override
	public FREContext createContext(String contextType) {	
		return new AneContext();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {		
	}

}
