/*
 * Opens the SQLite database that stores notes and creates the notes table the first time it is
 * opened. The column-name constants here are the names other code uses to query and display notes.
 * When the database file is absent, the constructor opens the database at once, so the table
 * exists before any query runs. onCreate creates only the notes table.
 */
package com.doodlemobile.zy.easynote;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/*
 * this dbHelper creates the database when it does not exist
 */
public class NoteDBHelper extends SQLiteOpenHelper {
	public static final String TABLE_NOTE = "notes";
	public static final String TABLE_TAG = "tags";
	public static final String TABLE_REMINDER = "reminders";

	// constant strings
	public static final String NOTE_ID = "_id";
	public static final String NOTE_TITLE = "title";
	public static final String NOTE_CONTENT = "content";
	public static final String NOTE_CREATED_TIME = "created_time";
	public static final String NOTE_MODIFIED_TIME = "modified_time";
	public static final String NOTE_BACK_COLOR = "color";
	public static final String NOTE_REMINDER_TIME = "reminder_time";
	/**
	 * These values are strings because they are compared against column text read back from views
	 * and cursors, as in the adapter's check against NOTE_LOCKED_TRUE.
	 */
	public static final String NOTE_REMINDER_TIME_DEFAULT = "-1";
	public static final String NOTE_LOCKED = "locked";
	public static final String NOTE_LOCKED_FALSE = "0";
	public static final String NOTE_LOCKED_TRUE = "1";
	public static final String NOTE_LOCKED_DEFAULT = "0";
	public static final String NOTE_IS_CHECKLIST = "is_checklist";
	public static final String NOTE_BACKUP_TIME = "backup_time";
	public static final String NOTE_BACKUP_TIME_DEFAULT = "0";

	private static final String DATABASE_NAME = "fine_notes.db";
	private static int DATABASE_VERSION = 1;

	/**
	 * The column defaults (locked 0, backup_time 0, reminder_time -1) match the *_DEFAULT
	 * constants; AUTOINCREMENT keeps the _id values of deleted rows from being handed out again.
	 */
	private static final String NOTE_TABLE_CREATE = "CREATE TABLE notes ("
			+ NOTE_ID + " INTEGER PRIMARY KEY autoincrement," + NOTE_TITLE
			+ " TEXT, " + NOTE_CONTENT + " TEXT, " + NOTE_CREATED_TIME
			+ " INTEGER, " + NOTE_MODIFIED_TIME + " INTEGER, "
			+ NOTE_BACK_COLOR + " TEXT, " + NOTE_LOCKED
			+ " INTEGER DEFAULT 0, " + NOTE_BACKUP_TIME + " INTEGER DEFAULT 0, " + NOTE_REMINDER_TIME
				+ " INTEGER DEFAULT -1);";

	NoteDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		try {
			String path = context.getDatabasePath(DATABASE_NAME).getPath();
			File dbfile = new File(path);
			// SQLiteOpenHelper runs onCreate on the first open of a missing database, so this call
			// creates the file and the table.
			if (!dbfile.exists()) { // if db not exists, calling
									// getReadableDatabase() will call
									// onCreate(db)
				getReadableDatabase();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(NOTE_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// only records the new version, the table structure is not changed
		DATABASE_VERSION = newVersion;

	}

}
