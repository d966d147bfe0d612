// Stand-in for the analytics library's Tracker: it logs each view and event and keeps them in
// memory, sending nothing.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
	/** Everything sent so far, oldest first. */
	public static final List<String> sent = new ArrayList<String>();

	private static synchronized void log(String line) {
		sent.add(line);
		Log.i("Tracker", line);
	}

	public void sendView(String view) {
		log("view " + view);
	}

	public void sendEvent(String category, String action, String label, Long value) {
		log("event " + category + " " + action + " " + label + " " + value);
	}
}
