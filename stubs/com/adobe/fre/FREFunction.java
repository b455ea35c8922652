// Stand-in for the AIR runtime (the host that loads this native extension): a function that
// ActionScript calls by the name its context gives it.
package com.adobe.fre;

public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}
