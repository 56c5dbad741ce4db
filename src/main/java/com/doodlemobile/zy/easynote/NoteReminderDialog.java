/*
 * Shows a note when its reminder fires: onCreate loads the note named by the "note_id" extra
 * through NoteManager, fills the views and plays the default notification sound. A locked note's
 * content is hidden while an app password is set, and opening it then passes through
 * VerifyPasswordDialog, whose OK result leads to viewNote. Checklist notes are parsed into item
 * maps shown in a list; other notes show as scrolling text. viewNote opens the matching editor in
 * view mode and closes this dialog.
 */
package com.doodlemobile.zy.easynote;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoteReminderDialog extends MyDialogActivity {
	private static final int START_ACTIVITY_VERIFY_PASSWORD = 1;
	private Button mDetailBtn;
	private Button mCloseBtn;
	private TextView mTitleView;
	private TextView mContentView;
	private Note mNote;
	/**
	 * Set by initViews and read by the Detail button to decide whether a password check comes
	 * first.
	 */
	private boolean mNoteLocked = false;
	private ListView mListView;
	/**
	 * One map per checklist item, keyed "item_content" and "item_checked" ("1" or "0"), matching
	 * the keys bound by ChecklistAdapter.
	 */
	private List<Map<String,String>> mItemList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_reminder_dialog_layout);
		
		String noteId = getIntent().getStringExtra("note_id");
		NoteManager nm = new NoteManager(getApplicationContext());
		// initViews reads mNote, so it has to be loaded first; getNote returns null for an unknown
		// id.
		mNote = nm.getNote(noteId);
		initViews();
		notification();
	}

	private void initViews() {
		ReminderButtonListener rbl = new ReminderButtonListener();
		mCloseBtn = (Button)findViewById(R.id.noteReminderDialogClose);
		mCloseBtn.setOnClickListener(rbl);
		mDetailBtn = (Button)findViewById(R.id.noteReminderDialogDetail);
		mDetailBtn.setOnClickListener(rbl);
		
		mContentView = (TextView)findViewById(R.id.note_reminder_content);
		mListView = (ListView)findViewById(R.id.note_reminder_listview);
		mTitleView = (TextView)findViewById(R.id.note_reminder_title);
		mTitleView.setText(mNote.mTitle);
		
		// if a password is set and the note is locked, hide its content
		String pwd = PreferenceManager.getDefaultSharedPreferences(this).getString(
				"app_password", null);
		// Both conditions are needed: a locked note stays readable while no app password is
		// stored.
		if (pwd != null && mNote.mLocked.equals("1")) {
			((TextView)findViewById(R.id.note_reminder_content)).setText(R.string.text_note_locked);
			mNoteLocked = true;
		} else {
			mNoteLocked = false;
			// Content counts as a checklist only if it both starts and ends with the checklist
			// markers; viewNote uses the same test to pick the editor.
			if (mNote.mContent.startsWith("[easynote-checklist]") &&
					mNote.mContent.endsWith("[/easynote-checklist]")) {
				mContentView.setVisibility(View.GONE);
				loadChecklistItems();
			} else {
				mListView.setVisibility(View.GONE);
				((TextView)findViewById(R.id.note_reminder_content)).setText(mNote.mContent);
				((TextView)findViewById(R.id.note_reminder_content)).
					setMovementMethod(ScrollingMovementMethod.getInstance());
			}
		}
	}
	
	private void loadChecklistItems() {
		mItemList = new ArrayList<Map<String,String>>();
		parseItemList();
		
		SimpleAdapter adapter = new ChecklistAdapter(this, mItemList, R.layout.checklist_item,
				new String[] {"item_content", "item_checked"}, 
				new int[] {R.id.checklist_item_content, R.id.checklist_item_checked});
		mListView.setAdapter(adapter);
	}
	
	/**
	 * Example:
	 * "[easynote-checklist-item][easynote-checklist-item-checked]milk[/easynote-checklist-item]"
	 * gives item_checked "1" and item_content "milk". Each search resumes just past the current
	 * opening tag; closing tags contain '/' and the checked tag continues with "-checked", so
	 * neither matches the opening-tag search and each item is read once.
	 */
	private void parseItemList() {
		String content = mNote.mContent;
		int lastEndItem = 0;
		while (true) {
			if (content.indexOf("[easynote-checklist-item]", lastEndItem) != -1) {
				int itemStart = content.indexOf("[easynote-checklist-item]", lastEndItem)+"[easynote-checklist-item]".length();
				int itemEnd = content.indexOf("[/easynote-checklist-item]",itemStart);
				String itemString = content.substring(itemStart, itemEnd);
				Map<String,String> map = new HashMap<String,String>();
				if (itemString.contains("[easynote-checklist-item-checked]")) {
					map.put("item_checked", "1");
					itemString = itemString.substring(
							"[easynote-checklist-item-checked]".length());	
				} else {
					map.put("item_checked", "0");
				}
				map.put("item_content", itemString);
				mItemList.add(map);
				lastEndItem = itemStart;
			} else {
				break;
			}
		}
	}
	
	/**
	 * Any failure to get or play the default notification sound is ignored, so the dialog still
	 * shows.
	 */
	private void notification() {
		try {
			Uri notification = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(getApplicationContext(),
					notification);
			r.play();
		} catch (Exception e) {
		}
	}
	class ReminderButtonListener extends MyClickTouchListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.noteReminderDialogClose:
				finish();
				break;
			case R.id.noteReminderDialogDetail:
				if (mNoteLocked) {
					verifyPassword();
				} else {
					viewNote();
				}
				break;
			default:
				break;
			}
		}
		
	}
	
	protected void viewNote() {
		if (mNote.mContent.startsWith("[easynote-checklist]") &&
				mNote.mContent.endsWith("[/easynote-checklist]")) {
			Intent i = new Intent(this, EditChecklistActivity.class);
			i.putExtra("note_id", mNote.mId);
			i.putExtra("ACTION_TYPE", "ACTION_VIEW_CHECKLIST");
			startActivity(i);
		} else {
			Intent i = new Intent(this, EditNote.class);
			i.putExtra("note_id", mNote.mId);
			i.putExtra("ACTION_TYPE", "ACTION_VIEW");
			startActivity(i);
		}
		// The dialog closes once the editor has been started.
		finish();
	}
	
	private void verifyPassword() {
		Intent intent = new Intent(this, VerifyPasswordDialog.class);
		startActivityForResult(intent, START_ACTIVITY_VERIFY_PASSWORD);	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result from the password request opens the note; a cancel leaves the
		// dialog showing.
		if (requestCode == START_ACTIVITY_VERIFY_PASSWORD && resultCode == RESULT_OK) {
			viewNote();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
