/*
 * Looks up string resources by id, using a context captured once when the class loads.
 */
package com.doodlemobile.zy.helper;

import android.content.Context;

import com.doodlemobile.zy.easynote.MyApplication;

public class ResourceHelper {
	private static Context mContext;
	
	static {
		mContext = MyApplication.getContext();
	}
	
	public static String getString(int resId) {
		return mContext.getString(resId);
	}

}
