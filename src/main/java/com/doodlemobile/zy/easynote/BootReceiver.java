/*
 * On each broadcast it receives, it sets an RTC alarm again for every note in the reminder cursor.
 * Alarms held by AlarmManager do not survive a reboot. It then removes reminders whose time has
 * already passed. Finally, when automatic backup is on, it sends an SD backup broadcast if the
 * last one is overdue and schedules the next one.
 */
package com.doodlemobile.zy.easynote;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.doodlemobile.zy.helper.AlarmHelper;
import com.doodlemobile.zy.helper.PrefsHelper;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	
	    long time;
		Cursor cursor=new NoteManager(context).getNoteReminderCursor(null, null);	
		while(cursor.moveToNext()){
			time = cursor.getLong(cursor.getColumnIndex("reminder_time"));
			String noteid = cursor.getString(cursor.getColumnIndex("_id"));	
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent i = new Intent(context, RemindNoteReceiver.class);
			i.putExtra(Const.EXTRA_NOTE_ID, noteid);
			// The note id, parsed as an int, is the request code, so each note keeps a separate
			// PendingIntent. A non-numeric _id throws NumberFormatException.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(noteid), i, 0); 
			am.set(AlarmManager.RTC,time, pendingIntent);
			
			// An expired reminder still has its alarm set first. An RTC alarm set in the past
			// fires at once, and the reminder is then cleared from the note.
			if(time<System.currentTimeMillis()){
				new NoteManager(context).removeReminder(noteid);	
			}
		}
		cursor.close();
		
		setAutoBackup(context);
		
	}
	
	private void setAutoBackup(Context context) {
		boolean autoBackup = PrefsHelper.getBoolean(Const.PREF_AUTO_BACKUP, false);
		if(autoBackup){
			long currMillis = System.currentTimeMillis();
			long lastBackupMillis = PrefsHelper.getLong(Const.PREF_LAST_AUTO_SDBACKUP, 0);
			long day = 24 * 60 * 60 * 1000;
			long week = 7 * day;
			String autoBackupPeriod = PrefsHelper.getString(Const.PREF_AUTO_SDBACKUP_PERIOD, Const.AUTO_BACKUP_PERIOD_WEEKLY);
			// Example: with the weekly period and the last backup 8 days ago, 8 days is more than
			// 7 days, so a backup is sent. A stored 0 always exceeds either period. Any period
			// other than the weekly label counts as daily.
			if((currMillis - lastBackupMillis) > (autoBackupPeriod.equals(Const.AUTO_BACKUP_PERIOD_WEEKLY) ? week : day)){
				Intent notifySDBackup=new Intent(context, SDBackupReceiver.class);
				context.sendBroadcast(notifySDBackup);
			}
			// The next automatic backup is scheduled whether or not a backup was sent just now.
			AlarmHelper.setAutoBackup(autoBackupPeriod);
		}
	}
}
