// Stand-in for the AIR runtime (the host that loads this native extension): a context holds the
// extension's functions, the app's Activity, and queues the status events it dispatches until
// the host takes them.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class FREContext {
	private Activity activity;
	private final BlockingQueue<String[]> statusEvents = new LinkedBlockingQueue<String[]>();

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	public void dispatchStatusEventAsync(String code, String level) {
		statusEvents.add(new String[] { code, level });
	}

	/** The host's side: hands the context the app's Activity. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/** The host's side: the next status event as {code, level}, or null after the timeout. */
	public String[] takeStatusEvent(long timeoutMillis) throws InterruptedException {
		return statusEvents.poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}
}
