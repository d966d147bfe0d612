// Stand-in for the analytics library's EasyTracker: no service is reached; views and events
// go to the stand-in Tracker, which logs them.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
	private static final EasyTracker instance = new EasyTracker();
	private static final Tracker tracker = new Tracker();

	public static EasyTracker getInstance() {
		return instance;
	}

	public static Tracker getTracker() {
		return tracker;
	}

	/** The stand-in reads no configuration, so it needs nothing from the context. */
	public void setContext(Context context) {
	}

	public void activityStart(Activity activity) {
		setContext(activity);
	}

	public void activityStop(Activity activity) {
	}
}
