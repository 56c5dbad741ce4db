/*
 * Wraps reads and writes of the "notes" table behind one helper-backed class. Most reads open a
 * database from mDBHelper, query, copy out a value or count, and close both cursor and database
 * before returning; the cursor-returning methods instead hand an open cursor to the caller. All
 * writes go through addNote(ContentValues), modifyNote or deleteNote, which then send a
 * "broadcast_update_widgets" broadcast through mContext so listeners can refresh.
 * restoreSDCardNote rebuilds notes from backup text and schedules an AlarmManager broadcast to
 * RemindNoteReceiver for any reminder still in the future.
 */
package com.doodlemobile.zy.easynote;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class NoteManager {

	private Context mContext;
	private NoteDBHelper mDBHelper;
	/**
	 * Holds the most recent cursor handed out by getNotesCursor or getAllNotes.
	 */
	private Cursor mAllNoteCursor = null;
	
	public NoteManager(Context context) {
		mContext = context;
		mDBHelper = new NoteDBHelper(context);
	}
	
	/**
	 * Looks up one column of the row whose _id equals noteId, which is passed as a bound argument,
	 * while the column name itself goes into the query as written, so field must be a real column
	 * name. Returns "" when no row matches.
	 */
	public String getNoteField(String field, String noteId) {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		String[] columns = new String[] {"_id", field};
		Cursor cursor = db.query("notes", columns, "_id=?", new String[] {noteId}, null, null, null);
		String value = "";
		if (cursor.moveToNext()) {
			value = cursor.getString(cursor.getColumnIndex(field));
		}
		cursor.close();
		db.close();
		return value;
	}
	
	public String getNoteTitle(String noteId) {
		return getNoteField("title", noteId);
	}
	
	public String getNoteColor(String noteId) {
		return getNoteField("color", noteId);
	}
	
	public String getNoteContent(String noteId) {
		return getNoteField("content", noteId);
	}
	
	/**
	 * Only the exact string "1" counts as locked; "0", the "" given for a missing note, or any
	 * other value gives false.
	 */
	public boolean isLocked(String noteId) {
		String locked = getNoteField("locked", noteId);
		if (locked.equals("1")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * reminder_time holds epoch milliseconds, with -1 (written by removeReminder) meaning no
	 * reminder; a missing note yields "" and Long.parseLong then throws NumberFormatException.
	 */
	public long getNoteReminder(String noteId) {
		String reminderString = getNoteField("reminder_time", noteId);
		long reminder = Long.parseLong(reminderString);
		return reminder;
	}
	
	/**
	 * Returns an open cursor over notes whose reminder_time is above 0, that is, with a reminder
	 * set; the caller closes it, and the database is left open so the cursor stays usable.
	 */
	public Cursor getNoteReminderCursor(String[] columns, String sortBy) {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		String whereClause = "reminder_time>0";
		Cursor cursor = db.query("notes", columns, whereClause, null, null, null, sortBy);
		return cursor;
	}
	
	/**
	 * Same query as getAllNotes: every row, the chosen columns, the given order; the cursor is
	 * stored in mAllNoteCursor and returned open.
	 */
	public Cursor getNotesCursor(String[] columns, String sortBy) {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		mAllNoteCursor = db.query("notes", columns, null, null, null, null, sortBy);
		return mAllNoteCursor;
	}
	
	public Cursor getAllNotes(String[] columns, String sortBy) {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		mAllNoteCursor = db.query("notes", columns, null, null, null, null, sortBy);
		return mAllNoteCursor;
	}
	
	/**
	 * A note needs backing up when it changed after its last backup, i.e.
	 * modified_time>backup_time; rows come with all columns, oldest change first, and the caller
	 * closes the cursor.
	 */
	public Cursor getBackupNotes() {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		String whereClause = "modified_time>backup_time";
		Cursor cursor = db.query("notes", null, whereClause, null, null, null, "modified_time");
		return cursor;
	}
	
	/**
	 * Counts the same rows getBackupNotes would return, closing everything before returning.
	 */
	public int getBackupCount() {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		String whereClause = "modified_time>backup_time";
		Cursor cursor = db.query("notes", null, whereClause, null, null, null, "modified_time");
		int num = cursor.getCount();
		cursor.close();
		db.close();
		return num;
	}
	
	/**
	 * Builds a Note from the row with this _id, copying every field as a string, numbers included
	 * (locked comes back as "1" or "0"); returns null when no row matches, so callers must check
	 * before use.
	 */
	public Note getNote(String noteId) {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		String whereClause = "_id=?";
		Cursor cursor = db.query("notes", null, whereClause, new String[] {noteId}, null, null, "modified_time");
		Note note = null;
		if (cursor.moveToNext()) {
			note = new Note();
			note.mId = noteId;
			note.mTitle = cursor.getString(cursor.getColumnIndex("title"));
			note.mContent = cursor.getString(cursor.getColumnIndex("content"));			
			note.mColor = cursor.getString(cursor.getColumnIndex("color"));
			note.mReminderTime = cursor.getString(cursor.getColumnIndex("reminder_time"));
			note.mLocked = cursor.getString(cursor.getColumnIndex("locked"));
			note.mModifiedTime = cursor.getString(cursor.getColumnIndex("modified_time"));
			note.mBackupTime = cursor.getString(cursor.getColumnIndex("backup_time"));
			note.mCreatedTime = cursor.getString(cursor.getColumnIndex("created_time"));
		}
		cursor.close();
		db.close();
		return note;
	}
	
	public int getNoteCount() {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor cursor = db.query("notes", null, null, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}
	
	/**
	 * Counts notes whose content contains the "[easynote-checklist]" marker anywhere,
	 * case-insensitively, so a plain note that merely quotes the marker text is counted too.
	 */
	public int getChecklistCount() {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		String whereClause = "content LIKE '%[easynote-checklist]%' COLLATE NOCASE";
		Cursor cursor = db.query("notes", null, whereClause, null, null, null,null);
		int num = cursor.getCount();
		cursor.close();
		db.close();
		return num;
	}
	
	public int getLockNoteCount() {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		String whereClause = "locked=1";
		Cursor cursor = db.query("notes", null, whereClause, null, null, null,null);
		int num = cursor.getCount();
		cursor.close();
		db.close();
		return num;
	}
	
	public int getReminderCount() {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		String whereClause = "reminder_time>0";
		Cursor cursor = db.query("notes", null, whereClause, null, null, null,null);
		int num = cursor.getCount();
		cursor.close();
		db.close();
		return num;
	}

	/**
	 * Matches query as a substring of content or title, case-insensitively, newest first: query
	 * "tea" becomes "%tea%" and matches the title "Green Tea". The pattern is bound as an
	 * argument, so quotes in query stay literal text, but % and _ inside it still act as LIKE
	 * wildcards.
	 */
	public Cursor searchNote(String query, String[] columns) {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		String whereClause = "content LIKE ? COLLATE NOCASE OR " 
				+ "title LIKE ? COLLATE NOCASE";
		String pattern = "%" + query + "%";
		Cursor cursor = db.query("notes", columns, whereClause, new String[] {pattern, pattern}, null, null, "modified_time DESC");
		return cursor;
	}

	/**
	 * created_time serves as a note's identity across backup and restore; restoreSDCardNote uses
	 * this check to tell whether a backed-up note is already present.
	 */
	public boolean hasNote(String createdTime) {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		String selection = "created_time=?";
		Cursor cursor = db.query("notes", null, selection, new String[] {createdTime}, null, null,null);
		boolean has = cursor.getCount() > 0;
		cursor.close();
		db.close();
		return has;
	}
	
	public boolean hasNoteById(String id) {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		String selection = "_id=?";
		Cursor cursor = db.query("notes", null, selection, new String[] {id}, null, null,null);
		boolean has = cursor.getCount() > 0;
		cursor.close();
		db.close();
		return has;
	}
	
	/**
	 * Every other addNote overload ends here; returns the new row id, or -1 if SQLite rejects the
	 * insert, and broadcasts only after the database is closed.
	 */
	public long addNote(ContentValues values) {
		SQLiteDatabase sdb = mDBHelper.getWritableDatabase();
		long noteId = sdb.insert("notes", null, values);
		sdb.close();
		updateNoteList();
		return noteId;
	}

	/**
	 * Stamps created_time and modified_time with the same current time; locked and backup_time are
	 * not put, so the insert leaves them to the table.
	 */
	public long addNote(String title, String content, String color, long reminderTime) {
		long currTime = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("content", content);
		values.put("created_time", currTime);
		values.put("modified_time", currTime);
		values.put("color", color);
		values.put("reminder_time", reminderTime);
		return addNote(values);
	}
	
	/**
	 * Takes every field as text, as read back from a backup; a value that doesn't parse as a
	 * number throws NumberFormatException before anything is inserted.
	 */
	public long addNote(String title, String content, String color, 
			String locked, String reminderTime, String createdTime, String modifiedTime, String backupTime) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("content", content);
		values.put("created_time", Long.parseLong(createdTime));
		values.put("modified_time", Long.parseLong(modifiedTime));
		values.put("color", color);
		values.put("locked", Integer.parseInt(locked));
		values.put("reminder_time", Long.parseLong(reminderTime));
		values.put("backup_time", Long.parseLong(backupTime));
		return addNote(values);
	}
	
	/**
	 * Copies a Note such as one from getNote; mId is not put, so the inserted row gets a new _id.
	 */
	public long addNote(Note note) {
		ContentValues values = new ContentValues();
		values.put("title", note.mTitle);
		values.put("content", note.mContent);
		values.put("created_time", Long.parseLong(note.mCreatedTime));
		values.put("modified_time", Long.parseLong(note.mModifiedTime));
		values.put("color", note.mColor);
		values.put("locked", Integer.parseInt(note.mLocked));
		values.put("reminder_time", Long.parseLong(note.mReminderTime));
		values.put("backup_time", Long.parseLong(note.mBackupTime));
		return addNote(values);
	}
	
	/**
	 * Writes only the columns present in values to the row with this _id; if no row has that id
	 * nothing is updated, but both broadcasts are still sent.
	 */
	public void modifyNote(ContentValues values, String noteId) {
		SQLiteDatabase sdb = mDBHelper.getWritableDatabase();
		sdb.update("notes", values, "_id=?", new String[] {noteId});
		sdb.close();
		updateWidgets();
		updateNoteList();
	}
	
	public void unlockNote(String noteId) {
		ContentValues values = new ContentValues();
		values.put("locked", 0);
		modifyNote(values, noteId);
	}
	
	public void lockNote(String noteId) {
		ContentValues values = new ContentValues();
		values.put("locked", 1);
		modifyNote(values, noteId);
	}
	
	/**
	 * -1 is the no-reminder value, so the note drops out of the reminder_time>0 queries.
	 */
	public void removeReminder(String noteId) {
		ContentValues values = new ContentValues();
		values.put("reminder_time", -1);
		modifyNote(values, noteId);
	}
	
	/**
	 * A backup_time at or after the note's modified_time takes the note out of getBackupNotes;
	 * modifyNote does not touch modified_time, so this write does not put it back.
	 */
	public void updateBackupTime(String noteId, long backupTime) {
		ContentValues values = new ContentValues();
		values.put("backup_time", backupTime);
		modifyNote(values, noteId);
	}
	
	public void setItemTitle(String noteId, String newTitle) {
		ContentValues values = new ContentValues();
		values.put("title", newTitle);
		modifyNote(values, noteId);
	}
	
	public void setNoteReminder(String noteId, long timeInMillis) {
		ContentValues values = new ContentValues();
		values.put("reminder_time", timeInMillis);
		modifyNote(values, noteId);
	}
	
	public void deleteNote(String noteId) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		db.delete("notes", "_id=?", new String[] {noteId});
		db.close();
		updateWidgets();
		updateNoteList();
	}

	/**
	 * updateWidgets and updateNoteList send the same broadcast, action "broadcast_update_widgets",
	 * so modifyNote and deleteNote send it twice.
	 */
	private void updateWidgets() {
		Intent updateWidget = new Intent();
		updateWidget.setAction("broadcast_update_widgets");
		mContext.sendBroadcast(updateWidget);
	}
	
	private void updateNoteList() {
		Intent updateWidget = new Intent();
		updateWidget.setAction("broadcast_update_widgets");
		mContext.sendBroadcast(updateWidget);
	}
	
	/**
	 * extra holds "name=value;" pairs read by getField. A note whose created_time already exists
	 * is skipped, so restoring the same backup twice adds nothing.
	 */
	public void restoreSDCardNote(String title, String content, String extra) {
				// Each value is cut out of extra by name; for example extra "color=2;locked=0;"
				// gives locked "0".
				String color = getField(extra, "color");
				String backupTime = getField(extra, "backup_time");
				String createdTime = getField(extra, "created_time");
				String locked = getField(extra, "locked");
				String modifiedTime = getField(extra, "modified_time");
				String reminderTime = getField(extra, "reminder_time");
				// A reminder already in the past is replaced with -1, so the restored note shows
				// no reminder and gets no alarm.
				if(Long.parseLong(reminderTime) < System.currentTimeMillis()) {
					reminderTime = "-1";
				}
				if(!hasNote(createdTime)) {
					ContentValues values = new ContentValues();
					values.put("title", title);
					values.put("content", content);
					values.put("created_time", Long.parseLong(createdTime));
					values.put("modified_time", Long.parseLong(modifiedTime));
					values.put("color", color);
					values.put("locked", Integer.parseInt(locked));
					values.put("reminder_time", Long.parseLong(reminderTime));
					values.put("backup_time", Long.parseLong(backupTime));
					long id = addNote(values);
					updateNoteList();
					long remtime = Long.parseLong(reminderTime);
					// Only future reminders get an alarm. The new row id is both the "note_id"
					// extra read by RemindNoteReceiver and the PendingIntent request code, so each
					// note's alarm stays distinct; RTC fires at that wall-clock time without
					// waking the device.
					if (remtime > System.currentTimeMillis()){
						AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
						Intent i = new Intent(mContext, RemindNoteReceiver.class);
						i.putExtra("note_id", id+"");
						PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, (int)id, i, 0);
						am.set(AlarmManager.RTC, remtime, pendingIntent);
					}
				}
	}
	
	// reads the value that follows the field name and one separator char, up to the next ';'
	private String getField(String des, String field) {
		// Example: des "color=2;locked=0;" with field "locked": indexOf gives 8, plus 6 for the
		// name and 1 for '=' makes 15, and the next ';' is at 16, so the result is "0". The first
		// occurrence of the name anywhere in des is the one used.
		int fieldStart = des.indexOf(field) + field.length() + 1;
		return des.substring(fieldStart, des.indexOf(";", fieldStart));
	}
}
