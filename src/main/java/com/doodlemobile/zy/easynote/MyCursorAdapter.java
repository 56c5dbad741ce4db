/*
 * Turns note rows from a cursor into list items. The base adapter first binds the raw column text
 * into the row's views, and getView then reads that text back and replaces it with presentation. A
 * color code picks the panel background, millisecond timestamps become short dates, and the lock,
 * reminder and checklist markers are shown or hidden. Lock display also depends on whether the
 * app_password preference exists, read through the context saved at construction. The from/to
 * mapping must therefore bind every view looked up here.
 */
package com.doodlemobile.zy.easynote;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyCursorAdapter extends SimpleCursorAdapter {
	
	// context used for get defaultSharedPreference
	Context mContext;

	@SuppressWarnings("deprecation")
	public MyCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Binding happens inside super.getView, so every text read below is the raw column value
		// for this position.
		View superView = super.getView(position, convertView, parent);
		View layoutPanel = superView.findViewById(R.id.notePanel);
		String colorStr = ((TextView)layoutPanel.findViewById(R.id.note_item_color)).getText()
				.toString().trim();
		if (colorStr != null && colorStr.length() != 0) {
			layoutPanel.setBackgroundResource(getColorBackground(colorStr));
		}
		String strTime = ((TextView)layoutPanel.findViewById(R.id.note_item_modified_time)).getText()
				.toString().trim();
		// The modified-time column is stored as epoch milliseconds and is redisplayed in the short
		// MM-dd form.
		long time = Long.parseLong(strTime);
		((TextView)layoutPanel.findViewById(R.id.note_item_modified_time))
				.setText(getDate(time));
		// Set back to visible on every call because a recycled row may still carry GONE from a
		// previous note.
		layoutPanel.findViewById(R.id.note_item_lock_reminder).setVisibility(
				View.VISIBLE);

		boolean noLock = false;
		TextView lockView = (TextView) layoutPanel
				.findViewById(R.id.note_item_locked);
		String locked = lockView.getText().toString().trim();
		String password = PreferenceManager.getDefaultSharedPreferences(
				mContext).getString("app_password", null);
		// The lock icon shows only when the note is flagged "1" and an app password is set;
		// otherwise noLock is recorded so the shared lock/reminder container can be hidden below.
		if (locked.equals(NoteDBHelper.NOTE_LOCKED_TRUE) && password != null) {
			lockView.setVisibility(View.VISIBLE);
		} else {
			lockView.setVisibility(View.GONE);
			noLock = true;
		}

		TextView reminderView = (TextView) layoutPanel
				.findViewById(R.id.note_item_reminder);
		TextView reminderTimeView = (TextView) layoutPanel
				.findViewById(R.id.note_item_reminder_time);
		String reminder = reminderView.getText().toString().trim();
		if (reminder != null && reminder.length() != 0) {
			long reminderTime = Long.parseLong(reminder);
			// A reminder time of -1 (the default) or 0 means no reminder; a positive value shows
			// the icon plus the time as MM-dd HH:mm.
			if (reminderTime > 0) {
				reminderView.setVisibility(View.VISIBLE);
				reminderTimeView.setText(getDateAndTime(reminderTime));
				reminderTimeView.setVisibility(View.VISIBLE);
			} else {
				reminderView.setVisibility(View.GONE);
				reminderTimeView.setVisibility(View.GONE);
				// The combined container is hidden only when neither a lock nor a reminder applies
				// to this row.
				if (noLock)
					layoutPanel.findViewById(R.id.note_item_lock_reminder)
							.setVisibility(View.GONE);
			}
		}
		TextView checklistView = (TextView) layoutPanel
				.findViewById(R.id.note_item_checklist);
		String content = checklistView.getText().toString().trim();
		// The checklist marker is derived from the content text itself, not from a separate
		// column.
		if (Note.isChecklist(content))
			checklistView.setVisibility(View.VISIBLE);
		else
			checklistView.setVisibility(View.GONE);

		return superView;
	}

	/**
	 * Maps color codes "2" to "5" to item backgrounds; any other code falls back to yellow.
	 */
	private int getColorBackground(String colorStr) {
		if (colorStr.equals("3"))
			return R.drawable.note_item_bg_blue;
		else if (colorStr.equals("2"))
			return R.drawable.note_item_bg_green;
		else if (colorStr.equals("4"))
			return R.drawable.note_item_bg_violet;
		else if (colorStr.equals("5"))
			return R.drawable.note_item_bg_white;
		else
			return R.drawable.note_item_bg_yellow;
	}

	public String getTimeStr(long time) {
		// A new formatter is built on each call, using the device's default time zone and locale.
		SimpleDateFormat dataFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dataFmt.format(new Date(time));
	}

	private String getDate(long time) {
		SimpleDateFormat dataFmt = new SimpleDateFormat("MM-dd");
		return dataFmt.format(new Date(time));
	}

	private String getDateAndTime(long time) {
		SimpleDateFormat dataFmt = new SimpleDateFormat("MM-dd HH:mm");
		return dataFmt.format(new Date(time));
	}

}
