/*
 * Opens a note only after the app password has been checked. onCreate first checks that the note
 * named by the "note_id" extra still exists. If it is gone, it shows a toast, broadcasts
 * "broadcast_update_widgets" and closes. Otherwise the OK button and the Enter key both call
 * verifyPassword. On a match, or when no password is stored, verifyPassword hands off to viewNote,
 * which opens the matching editor and closes this dialog.
 */
package com.doodlemobile.zy.easynote;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rallario.doodleutils.AESEncrypt;
import com.doodlemobile.zy.helper.FlurryConst;
import com.flurry.android.FlurryAgent;

public class ViewLockNote extends MyDialogActivity {
	/**
	 * Assigned only in the branch where the note exists, which is also the only branch that
	 * attaches the listeners that read it.
	 */
	private EditText mPasswordEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_password_layout);
		String noteId = getIntent().getStringExtra("note_id");
		
		NoteManager noteManager = new NoteManager(this);
		if (!noteManager.hasNoteById(noteId)) {
			Toast.makeText(this, R.string.toast_note_deleted, Toast.LENGTH_SHORT).show();
			//update widget
			Intent updateWidget = new Intent();
			updateWidget.setAction("broadcast_update_widgets");
			// The intent names no component, so it reaches any receiver registered for this action
			// string.
			sendBroadcast(updateWidget);
			finish();
		} else {
			findViewById(R.id.verify_password_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					verifyPassword();
				}
			});
			findViewById(R.id.verify_password_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			mPasswordEdit = (EditText)findViewById(R.id.verify_password_edit);
			mPasswordEdit.setOnKeyListener(new MyEnterListener() {
				@Override
				public void onEnter() {
					verifyPassword();
				}
			});
			
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
			if ("note_widget_home".equals(getIntent().getStringExtra("intent_from"))){
				FlurryAgent.logEvent(FlurryConst.EVENT_BTN_WIDGET_HOME);
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		FlurryAgent.onEndSession(this);
		super.onDestroy();
	}

	private void verifyPassword() {
		String enterpwd = mPasswordEdit.getText().toString();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A null value means no password has been set, so the note opens with no check at all.
		String password = prefs.getString("app_password", null);
		
		if (password == null) {
			viewNote();
		} else {
			password = AESEncrypt.getDecryptBase64String(password);
			// The typed text must equal the decrypted password exactly, including case.
			if(enterpwd.equals(password)) {
				viewNote();
			} else {
				mPasswordEdit.setText("");
				mPasswordEdit.setError(getString(R.string.toast_wrong_password));
			}
		}
	}

	private void viewNote() {
		String noteId = getIntent().getStringExtra("note_id");
		
		NoteManager noteManager = new NoteManager(this);
		String content = noteManager.getNoteContent(noteId);
		// The content picks the editor: checklist content opens EditChecklistActivity with
		// ACTION_VIEW_CHECKLIST, and anything else opens EditNote with ACTION_VIEW.
		if (Note.isChecklist(content)) {
			Intent i = new Intent(this, EditChecklistActivity.class);
			i.putExtra("ACTION_TYPE", "ACTION_VIEW_CHECKLIST");
			i.putExtra("note_id", noteId);
			startActivity(i);
		} else {
			Intent i = new Intent(this, EditNote.class);
			i.putExtra("ACTION_TYPE", "ACTION_VIEW");
			i.putExtra("note_id", noteId);
			startActivity(i);
		}
		
		// Finishing after the start keeps this prompt out of the back stack, so Back from the
		// editor does not return here.
		finish();
	}
	
}
