/*
 * Stores the application context once at startup so static helpers can reach it; getContext
 * returns null until onCreate has run.
 */
package com.doodlemobile.zy.easynote;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the helpers that have no context of their own.
 */
public class MyApplication extends Application {
	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
	}

	public static Context getContext() {
		return mContext;
	}
}
