/*
 * Handles "ffiSignup" by reading a name and password from ActionScript and signing up on a
 * background thread. The result comes back later as a "SignupResult" status event, not as a return
 * value.
 */
package com.lanrator.androidext.bfwsdk;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.lanrator.net.Signup;
import com.lanrator.util.SdkProperties;

public class AneSignupBfwFunction implements FREFunction {

	@Override
	public FREObject call(final FREContext context, FREObject[] args) {
		System.out.println("==================== AneSignupBfwFunction called");
		try {
			// Arguments are read on the calling thread, because FRE objects may only be touched
			// there; the worker thread gets only the plain strings.
			final String name = args[0].getAsString();
			final String passwd = args[1].getAsString();
			// The channel comes from SdkProperties, so the config file set by "ffiInit" should be
			// in place first.
			final String channel = SdkProperties.getProperty("channel");			
			(new Thread() {
				// Runs the network call off the calling thread so call returns null at once.
				public void run() {
					System.out.println("==================== started signup thread, " + channel.toString());
					try{
						Signup signup = new Signup();		
						if (signup.doSignupWithChannel(name, passwd, channel)) {
							System.out.println("===================================== signup success: " + name + ", " + channel.toString() + ", " + signup);
							// On success the event level is the literal "success"; on failure it
							// is whatever signup.getResult() returns.
							context.dispatchStatusEventAsync("SignupResult", "success");
						}
						else {
							System.out.println("===================================== signup fail: " + name + ", " + channel.toString() + ", " + signup.getResult());
							context.dispatchStatusEventAsync("SignupResult", signup.getResult());
						}
					}catch(IllegalStateException e)
					{
						e.printStackTrace();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}).start();
		} 
		catch (IllegalStateException e2) {
			// Errors reading arguments are printed, no thread is started and no event is sent.
			e2.printStackTrace();
		}
		catch (FRETypeMismatchException e) {
			e.printStackTrace();
		} catch (FREInvalidObjectException e) {
			e.printStackTrace();
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		return null;
	}

}
