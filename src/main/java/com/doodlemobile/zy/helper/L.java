/*
 * Debug logging: each public l overload prefixes the message with the caller's class name and
 * "------", then logs it at debug level under TAG, only while debug is true.
 */
package com.doodlemobile.zy.helper;

import android.util.Log;

public class L {
	public static String TAG = "zyzy";
	private static boolean debug = true;
	
	private static void log(String msg) {
		if (debug)
			Log.d(TAG, msg);
	}
	
	private static void l(String string) {
		log(string);
	}

	public static void l(Object callingClass, String msg) {
		l(callingClass.getClass().getName() + "------" + msg);
	}
	
	public static void l(Object callingClass, int num) {
		l(callingClass, "" + num);
	}
	
	public static void l(Object callingClass, long num) {
		l(callingClass, "" + num);
	}
	

}
