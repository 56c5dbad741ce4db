/*
 * Static access to the default SharedPreferences. The instance is fetched once, via
 * MyApplication.getContext(), when the class loads, and each getter returns the caller's default
 * for a missing key.
 */
package com.doodlemobile.zy.helper;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.doodlemobile.zy.easynote.MyApplication;

public class PrefsHelper {
	private static SharedPreferences mPrefs;
	
	static{
		mPrefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
	}
	
	public static int getInt(String key, int def) {
		return mPrefs.getInt(key, def);
	}
	
	public static boolean getBoolean(String key, boolean def) {
		return mPrefs.getBoolean(key, def);
	}
	
	public static String getString(String key, String def) {
		return mPrefs.getString(key, def);
	}

	public static long getLong(String key, long def) {
		return mPrefs.getLong(key, def);
	}

	public static void setLong(String key, long value) {
		// commit writes synchronously and blocks until the value is stored.
		mPrefs.edit().putLong(key, value).commit();
	}
}
