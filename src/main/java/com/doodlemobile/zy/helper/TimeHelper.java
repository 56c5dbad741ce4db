/*
 * Formats epoch milliseconds with a SimpleDateFormat pattern in the default locale and time zone;
 * each call builds its own formatter, so none is shared between threads.
 */
package com.doodlemobile.zy.helper;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeHelper {
	@SuppressLint("SimpleDateFormat")
	public static String getTimeStr(String format, long time) {
		SimpleDateFormat dateFmt = new SimpleDateFormat(format);
		return dateFmt.format(new Date(time));
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getTimeStr(String format, String time) {
		SimpleDateFormat dateFmt = new SimpleDateFormat(format);
		// The string must hold a decimal millisecond count; anything else throws
		// NumberFormatException.
		return dateFmt.format(new Date(Long.parseLong(time)));
	}
	
	public static String getCurrTime(String format) {
		return getTimeStr(format, System.currentTimeMillis());
	}
	
}
