/*
 * Sets and cancels alarms through AlarmManager: a one-shot broadcast to RemindNoteReceiver for
 * each note reminder, and one repeating broadcast to SDBackupReceiver for auto backup. Each cancel
 * method rebuilds a PendingIntent with the same receiver class and request code as its setter,
 * which is how AlarmManager finds the alarm to drop.
 */
package com.doodlemobile.zy.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.doodlemobile.zy.easynote.Const;
import com.doodlemobile.zy.easynote.MyApplication;
import com.doodlemobile.zy.easynote.RemindNoteReceiver;
import com.doodlemobile.zy.easynote.SDBackupReceiver;

import java.util.Calendar;

public class AlarmHelper {
	private static Context mContext = MyApplication.getContext();
	
	public static void setNoteReminder(int noteId, long timeMillis) {
	    AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
	    Intent i = new Intent(mContext, RemindNoteReceiver.class);
	    i.putExtra("note_id", ""+noteId);
	    // The note id doubles as the request code, so each note has its own PendingIntent, and
	    // setting a new reminder for the same note replaces the old one.
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, noteId, i, 0);
	    am.set(AlarmManager.RTC, timeMillis, pendingIntent);
	}

	public static void cancelNoteReminder(int noteId) {
		AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
	    Intent i = new Intent(mContext, RemindNoteReceiver.class);
	    // Extras are ignored when PendingIntents are matched, so this intent finds the alarm even
	    // without the "note_id" extra.
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, noteId, i, 0);
	    am.cancel(pendingIntent);
	}

	public static void setAutoBackup(String period) {
		// One day is 86,400,000 ms; the weekly value of 604,800,000 still fits in an int.
		int interval = 24 * 60 * 60 * 1000;
		
		// backups run at 12:00
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 12);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		if (period.equals(Const.AUTO_BACKUP_PERIOD_WEEKLY)) {
			cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
			interval = 7 * 24 * 60 * 60 *1000;
		} 
		
		long calendarTime = cal.getTimeInMillis();
		
		// If the chosen noon has already passed, the first run moves one interval later: at 15:00
		// on a daily schedule, the first backup is tomorrow at 12:00.
		long triggerTime = calendarTime > System.currentTimeMillis()? calendarTime : 
			calendarTime + interval;
		
		Context context = MyApplication.getContext();
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    Intent intent = new Intent(context, SDBackupReceiver.class);
	    // The fixed request code 0 makes a repeat call replace the earlier backup alarm rather
	    // than add a second one.
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    am.setRepeating(AlarmManager.RTC, triggerTime, interval, pendingIntent);
	}

	public static void cancelAutoBackup() {
		Context context = MyApplication.getContext();
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    Intent i = new Intent(context, SDBackupReceiver.class);
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
	    am.cancel(pendingIntent);
	}
}
