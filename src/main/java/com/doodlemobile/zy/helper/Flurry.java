/*
 * Wraps FlurryAgent so a caller can log an event with a single key-value parameter in one call.
 */
package com.doodlemobile.zy.helper;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Flurry {

	/**
	 * Logs the event with its one parameter.
	 */
	public static void logEvent(String event, String key, String value) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(key, value);
		FlurryAgent.logEvent(event, params);
	}
}
