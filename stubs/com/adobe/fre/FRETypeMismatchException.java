// Stand-in for the AIR runtime (the host that loads this native extension): thrown when an
// FREObject can't be read as asked.
package com.adobe.fre;

public class FRETypeMismatchException extends Exception {
	public FRETypeMismatchException(String message) {
		super(message);
	}
}
