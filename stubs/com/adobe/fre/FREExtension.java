// Stand-in for the AIR runtime (the host that loads this native extension): the extension's
// entry point, which AIR creates first and asks for contexts.
package com.adobe.fre;

public interface FREExtension {
	FREContext createContext(String contextType);

	void initialize();

	void dispose();
}
