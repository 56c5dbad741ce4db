// Stand-in for the Flurry analytics SDK: logs each call to android.util.Log, sends nothing.
package com.flurry.android;

import java.util.Map;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	/**
	 * Ignores context, unlike Flurry's SDK, which starts a session with it.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "onStartSession " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "onEndSession");
	}

	public static void logEvent(String event) {
		Log.d(TAG, "logEvent " + event);
	}

	public static void logEvent(String event, Map<String, String> params) {
		Log.d(TAG, "logEvent " + event + " " + params);
	}
}
