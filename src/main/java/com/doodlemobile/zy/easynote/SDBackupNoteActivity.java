/*
 * Shows one note from a backup and lets the user restore it. The caller passes the title, the
 * content and the note_extra string as intent extras. onCreate splits the extra into the Note's
 * time, color and lock fields with getField, then shows the content as plain scrollable text or,
 * for a checklist, as a list built by parseItems. The restore button checks for an existing note
 * with the same created time before handing the raw extra string to NoteManager.
 */
package com.doodlemobile.zy.easynote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDBackupNoteActivity extends Activity {
	
	/**
	 * Holds the note rebuilt from the intent extras; later code reads only its created time, title
	 * and content.
	 */
	private Note mNote;
	/**
	 * Kept unparsed because restoreSDCardNote takes the whole extra string.
	 */
	private String mExtra;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sdbackup_note_layout);
		
        Intent i = getIntent();
        mNote = new Note();
        mNote.mTitle = i.getStringExtra("title");
        mNote.mContent = i.getStringExtra("content");
        String extra = i.getStringExtra("note_extra");
        mExtra = extra;
        // Each field must appear in the extra with a ';' after it, or getField throws.
        mNote.mBackupTime = getField(extra, "backup_time");
        mNote.mColor = getField(extra, "color");
        mNote.mCreatedTime = getField(extra, "created_time");
        mNote.mReminderTime = getField(extra, "reminder_time");
        mNote.mLocked = getField(extra, "locked");
        mNote.mModifiedTime = getField(extra, "modified_time");
        
        MyActivityTitle titleView = (MyActivityTitle) findViewById(R.id.backup_note_title);
        titleView.setTitle(mNote.mTitle);
        
        TextView contentView = (TextView) findViewById(R.id.backup_note_content);
        
        // Exactly one of the two views stays visible: the TextView for plain notes or the ListView
        // for checklists.
        if (Note.isChecklist(mNote.mContent)) {
        	contentView.setVisibility(View.GONE);
        	loadChecklist();
        } else {
        	findViewById(R.id.backup_note_listview).setVisibility(View.GONE);
        	contentView.setText(mNote.mContent);
        	contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
        
        findViewById(R.id.backup_note_restore).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent("btn_sdbacknote_restore");
				restoreNote();
			}
		});		
	}
	
	private void loadChecklist() {
		ListView listView = (ListView) findViewById(R.id.backup_note_listview);
		 
		List<Map<String, String>> data = parseItems();
		
		SimpleAdapter adapter = new ChecklistAdapter(this, data, R.layout.checklist_item, 
				 new String[] {"item_content", "item_checked"}, 
				 new int[] {R.id.checklist_item_content, R.id.checklist_item_checked});
		listView.setAdapter(adapter);
	}
	
	/**
	 * Splits checklist content into items, one map per opening marker, holding "item_checked" as
	 * "1" or "0" and the item text. For
	 * "[easynote-checklist-item][easynote-checklist-item-checked]milk[/easynote-checklist-item]"
	 * the result is one checked item "milk". Each opening marker needs a closing marker after it,
	 * or substring throws.
	 */
	private List<Map<String, String>> parseItems() {
		String content = mNote.mContent;
		int offset = 0;
		
		List<Map<String, String>> resList = new ArrayList<Map<String, String>>();
		
		while (content.indexOf("[easynote-checklist-item]", offset) != -1) {
			int start = content.indexOf("[easynote-checklist-item]", offset) + "[easynote-checklist-item]".length();
			int end = content.indexOf("[/easynote-checklist-item]", start);
			String itemString = content.substring(start, end);
			Map<String, String> map = new HashMap<String, String>();
			if (itemString.contains("[easynote-checklist-item-checked]")) {
				map.put("item_checked", "1");
				// Strips the checked marker by its length, so the marker is expected at the very
				// start of the item text.
				itemString = itemString.substring("[easynote-checklist-item-checked]".length());
			} else {
				map.put("item_checked", "0");
			}
			map.put("item_content", itemString);
			resList.add(map);
			// Moving the offset past the current opening marker makes the next search find the
			// following item.
			offset = start;
		}
		return resList;
	}

	/**
	 * If exists, Toast.makeText("note has already exist");
	 * else set the note...(add)
	 */
	private void restoreNote() {
		NoteManager noteManager = new NoteManager(this);
		// Existence is judged by created time alone.
		if (noteManager.hasNote(mNote.mCreatedTime)) {
			Toast.makeText(this, R.string.toast_note_exist, Toast.LENGTH_SHORT).show();
		} else {
			noteManager.restoreSDCardNote(mNote.mTitle, mNote.mContent, mExtra);
			Toast.makeText(this, R.string.toast_note_restored, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The same lookup as in SDBackupDetailActivity: the text after field and one separator
	 * character, up to the next ';'.
	 */
	private String getField(String des, String field) {
		int fieldStart = des.indexOf(field) + field.length()+1;
		return des.substring(fieldStart, des.indexOf(";", fieldStart));
	}

}
