/*
 * Handles a note-reminder broadcast: if the note in "note_id" still exists, it opens
 * NoteReminderDialog for it and then clears that note's reminder through NoteManager. Reminders
 * for deleted notes are dropped without doing anything.
 */
package com.doodlemobile.zy.easynote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RemindNoteReceiver  extends BroadcastReceiver {
	
	Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		String id = intent.getStringExtra("note_id");
		if (new NoteManager(context).hasNoteById(id)) {
			Intent reminder = new Intent(mContext, NoteReminderDialog.class);
			reminder.putExtra("note_id", id);
			// A receiver's context is not an activity, so the dialog needs NEW_TASK to start;
			// MULTIPLE_TASK lets each reminder open its own task.
			reminder.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			reminder.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			mContext.startActivity(reminder);
			// The reminder is cleared only after the dialog has been launched, so each firing
			// shows it once.
			new NoteManager(context).removeReminder(id);			
		}
	}
}
