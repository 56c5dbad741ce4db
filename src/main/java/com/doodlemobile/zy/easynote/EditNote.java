/*
 * Runs the screen for adding one note or for viewing and editing an existing one. onCreate reads
 * the launch extras, and initViews either builds a blank Note in edit mode or loads one from
 * NoteManager in read-only view mode. Toolbar taps go through MyButtonListener to the color, lock,
 * delete, reminder and share handlers. The shared mModified flag is set by text edits, focus
 * changes, color and lock changes and activity results. onPause and the save button both call
 * saveNote, which inserts a note with no id and updates one that has an id.
 */
package com.doodlemobile.zy.easynote;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.doodlemobile.zy.helper.AlarmHelper;
import com.doodlemobile.zy.helper.Flurry;
import com.doodlemobile.zy.helper.TimeHelper;
import com.flurry.android.FlurryAgent;

public class EditNote extends MyBackgroundActivity{

	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell the reminder
	 * dialog's result from the password screen's result.
	 */
	private static final int REQUEST_SET_REMINDER = 0;
	private static final int START_ACTIVITY_SET_PASSWORD = 1;

	private EditText mTitleEdit;
	private EditText mContentEdit;
	
	private Button mColorBtn;
	private Button mLockBtn;
	private Button mDeleteBtn;
	private Button mReminderBtn;
	private Button mShareBtn;
	private Button mSaveBtn;
	
	private TextView mModifiedView;
	private PopupWindow mColorPopup;
	private String mActionType;
	private Note mNote;
	private NoteManager mNoteManager = new NoteManager(this);

	/**
	 * Values of mCurrMode; editMode and viewMode are the only places that set it.
	 */
	private static final int MODE_VIEW = 3;
	private static final int MODE_EDIT = 4;
	private GestureDetector mGestureDetector;

	private MyButtonListener mCTL;
	private int mCurrMode;
	/**
	 * True when there is something to save; editMode, the title gaining focus, typing, color, lock
	 * and reminder results all set it, while a successful save or a delete clears it.
	 */
	private boolean mModified = false;

	/**
	 * Drawable levels for button backgrounds: LEVEL_SAVE marks the active state (locked, pending
	 * reminder, save in edit mode) and LEVEL_EDIT the inactive one.
	 */
	private static final int LEVEL_EDIT = 3;
	private static final int LEVEL_SAVE = 4;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_note_layout);
		Intent i = getIntent();
		mActionType = i.getStringExtra("ACTION_TYPE");
		// Logs an analytics event only when the screen was opened from one of the two widget entry
		// points.
		if ("add_note_widget".equals(i.getStringExtra("intent_from"))) { // if come from appwidget
			FlurryAgent.logEvent("btn_widget_add_note");
		} else if("note_widget_title".equals(i.getStringExtra("intent_from"))) { // if come from appwidget
			FlurryAgent.logEvent("view_note_from_widget");
		}
		initViews();
	}

	private void initViews() {
		mCTL = new MyButtonListener();
		
		mTitleEdit = (EditText) findViewById(R.id.edit_note_title);
		// The title starts non-focusable, so a tap reaches the click listener, which calls
		// editMode(mTitleEdit) instead of just placing the cursor.
		mTitleEdit.setFocusable(false);
		mTitleEdit.setOnClickListener(mCTL);
		mTitleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mModified = true;
					mTitleEdit.setOnClickListener(null); // considered as edit the title, so unable to click
				} else {
					mTitleEdit.setOnClickListener(mCTL);
				}
			}
		});
		// Pressing Enter in the title hides the keyboard and does not move focus into the content.
		mTitleEdit.setOnKeyListener(new MyEnterListener() {
			@Override
			public void onEnter() {
				hideKeyboard(mTitleEdit);
			}
		});
		
		mContentEdit = (EditText) findViewById(R.id.edit_note_content);
		mContentEdit.setOnClickListener(mCTL);
		// Touches on the content are passed to a gesture detector, so a double tap in view mode
		// switches to editing.
		mGestureDetector = new GestureDetector(this, new OnDoubleClick());
		mContentEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});
		
		mColorBtn = (Button) findViewById(R.id.edit_toolbar_color);
		mColorBtn.setOnClickListener(mCTL);
		mColorBtn.setOnTouchListener(mCTL);
		mDeleteBtn = (Button) findViewById(R.id.edit_toolbar_delete);
		mDeleteBtn.setOnClickListener(mCTL);
		mDeleteBtn.setOnTouchListener(mCTL);
		mLockBtn = (Button) findViewById(R.id.edit_toolbar_lock);
		mLockBtn.setOnClickListener(mCTL);
		mLockBtn.setOnTouchListener(mCTL);
		mReminderBtn = (Button) findViewById(R.id.edit_toolbar_reminder);
		mReminderBtn.setOnClickListener(mCTL);
		mReminderBtn.setOnTouchListener(mCTL);
		mShareBtn = (Button) findViewById(R.id.edit_toolbar_share);
		mShareBtn.setOnClickListener(mCTL);
		mShareBtn.setOnTouchListener(mCTL);
		
		mSaveBtn = (Button) findViewById(R.id.edit_note_save);
		mSaveBtn.setOnClickListener(mCTL);
		mSaveBtn.setOnTouchListener(mCTL);
		mModifiedView = (TextView) findViewById(R.id.edit_note_modified_time);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The time format follows the usr_24_hour preference, which defaults to 24-hour when
		// unset.
		boolean use24hour = prefs.getBoolean("usr_24_hour", true);
		String modifiedTimeFmt;
		if (use24hour) {
			modifiedTimeFmt = "yyyy.MM.dd HH:mm";
		} else {
			modifiedTimeFmt = "yyyy.MM.dd hh:mm a";
		}
		
		// ----------------------- ACTION BEGIN ----------------------
		
		if (mActionType.equals("ACTION_ADD")) {
			// A new note takes the default_color preference ("2", green, when unset) and opens
			// straight into edit mode with the cursor in the content.
			mNote = new Note();
			mNote.mColor = prefs.getString("default_color", "2");
			setBackgroundColor(mNote.mColor);
			
			mModifiedView.setText(TimeHelper.getCurrTime(modifiedTimeFmt));
						
			editMode(mContentEdit);
			
		} else if (mActionType.equals("ACTION_VIEW")) {
			// The note may have been deleted while a widget still showed it; in that case widgets
			// are told to refresh and the activity closes before any field is used.
			String noteId = getIntent().getStringExtra("note_id");
			
			if (!mNoteManager.hasNoteById(noteId)) {
				Toast.makeText(this, R.string.toast_note_deleted, Toast.LENGTH_SHORT).show();
				Intent updateWidget = new Intent();
				updateWidget.setAction("broadcast_update_widgets"); // broadcast to update widget
				sendBroadcast(updateWidget);
				finish();
				return;
			}
			
			mNote = mNoteManager.getNote(noteId);
			// This text is set before the text watcher is attached at the end of initViews, so
			// loading a note does not by itself set mModified.
			mTitleEdit.setText(mNote.mTitle);
			mContentEdit.setText(mNote.mContent);
			// The stored modified time is epoch milliseconds held as a string.
			String modifiedTime = TimeHelper
					.getTimeStr(modifiedTimeFmt, Long.parseLong(mNote.mModifiedTime));
			mModifiedView.setText(modifiedTime);
			setBackgroundColor(mNote.mColor);
			String pwd = prefs.getString("app_password", null);
			// The lock shows as active only when an app password exists and the note is marked
			// "1"; without a password a locked flag is shown as unlocked.
			if (pwd != null && mNote.mLocked.equals("1")) {
				mLockBtn.getBackground().setLevel(LEVEL_SAVE);
			} else {
				mLockBtn.getBackground().setLevel(LEVEL_EDIT);
			}
			// Only a reminder still in the future shows as active; a past time or "-1" shows as
			// inactive.
			if (Long.parseLong(mNote.mReminderTime) > System.currentTimeMillis()) {
				mReminderBtn.getBackground().setLevel(LEVEL_SAVE);
			} else {
				mReminderBtn.getBackground().setLevel(LEVEL_EDIT);
			}
			viewMode();
		}
		
		// ---------------------- ACTION END --------------------------
		
		mContentEdit.addTextChangedListener(new MyTextWatcher());
	}

	/**
	 * Makes both fields editable, focuses the given field with the cursor at its end, and opens
	 * the keyboard. It also sets mModified, so leaving the screen afterwards saves the note even
	 * if nothing was typed.
	 */
	private void editMode(EditText editText) {
		mTitleEdit.setFocusable(true);
		mTitleEdit.setFocusableInTouchMode(true);
		mContentEdit.setFocusable(true);
		mContentEdit.setFocusableInTouchMode(true);
		
		mSaveBtn.getBackground().setLevel(LEVEL_SAVE);
		
		mCurrMode = MODE_EDIT;
		editText.requestFocus();
		editText.setSelection(editText.getText().length());
		
		openKeyboard(editText);
		
		mModified = true;
	}

	/**
	 * Makes both fields read-only again and hides the keyboard; it does not save.
	 */
	private void viewMode() {
		mTitleEdit.setFocusable(false);
		mTitleEdit.setFocusableInTouchMode(false);
		mContentEdit.setFocusable(false);
		mContentEdit.setFocusableInTouchMode(false);
		
		mSaveBtn.getBackground().setLevel(LEVEL_EDIT);
		
		mCurrMode = MODE_VIEW;
		hideKeyboard(mContentEdit);
	}
	
	/**
	 * The 200 ms delay lets the focus requested just before settle before the keyboard is shown.
	 * The task runs on the UI thread.
	 */
	private void openKeyboard(final View v) {
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(v, 0);
			}
		}, 200);
	}

	private void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
		
	/**
	 * Asks for confirmation first. A note that was never saved (no id) is simply closed without
	 * being deleted. mModified is cleared so that onPause does not save the note again while the
	 * activity finishes.
	 */
	private void deleteNote() {
		new AlertDialog.Builder(this).
		setTitle(R.string.dialog_title_delete_note).setMessage(R.string.dialog_message_delete_note)
		.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mNote.mId != null) {
					mNoteManager.deleteNote(mNote.mId);
					setResult(RESULT_OK);
				} 
				mModified = false;
				finish();
			}
		}).setNegativeButton(R.string.button_cancel, null).show();
	}

	/**
	 * With no app password set, this opens the password screen, and onActivityResult locks the
	 * note if that screen returns RESULT_OK. Otherwise it toggles mLocked between "1" and "0". The
	 * change reaches the database only at the next save.
	 */
	private void lockNote() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String pwd = prefs.getString("app_password", null);
		if (pwd == null) {
			Intent intent = new Intent(this, SetPasswordActivity.class);
			intent.putExtra("ACTION_TYPE", "SET_NEW_PASSWORD");
			startActivityForResult(intent, START_ACTIVITY_SET_PASSWORD);
		} else {
			if (mNote.mLocked.equals("1")) {
				FlurryAgent.logEvent("btn_note_unlock");
				mNote.mLocked = "0";
				mLockBtn.getBackground().setLevel(LEVEL_EDIT);
			} else {
				FlurryAgent.logEvent("btn_note_lock");
				mNote.mLocked = "1";
				mLockBtn.getBackground().setLevel(LEVEL_SAVE);
			}
			mModified = true;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Autosave: leaving the screen for any reason saves pending changes.
		if (mModified) {
			FlurryAgent.logEvent("note_autosave");
			saveNote();
		}
	}

	/**
	 * Shares the on-screen text, not the saved note. An empty title is replaced with one taken
	 * from the content, and that title is also used for the chooser.
	 */
	private void shareNote() {
		String title = mTitleEdit.getText().toString();
		String content = mContentEdit.getText().toString();
		if (title.length() == 0 && content.length() == 0) {
			Toast.makeText(this, R.string.toast_note_empty, Toast.LENGTH_SHORT).show();
		} else {
			if (title.length() == 0) {
				title = getTitleFromContent(content);
			}
			
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			intent.putExtra(Intent.EXTRA_TEXT, content);
			startActivity(Intent.createChooser(intent, title));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from the reminder dialog, including one not handled below, marks the note
		// modified.
		if (requestCode == REQUEST_SET_REMINDER) {
			if (resultCode == RESULT_OK) {
				// A missing extra yields "-1", meaning no reminder. The alarm is scheduled here
				// only for a note that already has an id; a new note gets its alarm in saveNote
				// after it is inserted.
				mNote.mReminderTime = "" + data.getLongExtra("reminder_time", -1);
				if (!mNote.mReminderTime.equals("-1") && mNote.mId != null) {
					setNoteReminder();
				}
				mReminderBtn.getBackground().setLevel(LEVEL_SAVE);
			} else if (resultCode == Const.RESULT_REMOVE_REMINDER) {
				// Removing the reminder only clears the field; the stored value changes at the
				// next save.
				mNote.mReminderTime = "-1";
				mReminderBtn.getBackground().setLevel(LEVEL_EDIT);
			} else if (resultCode == Const.RESULT_SET_REMINDER) {
				mReminderBtn.getBackground().setLevel(LEVEL_SAVE);
			}
			mModified = true;
		} else if (requestCode == START_ACTIVITY_SET_PASSWORD) {
			if (resultCode == RESULT_OK) {
				mNote.mLocked = "1";
				mModified = true;
				mLockBtn.getBackground().setLevel(LEVEL_SAVE);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Passes the current note id, which is null for an unsaved note, and the current reminder time
	 * to the dialog.
	 */
	protected void setReminder() {
		Intent i = new Intent(this, SetReminderDialog.class);
		i.putExtra("note_id", mNote.mId);
		i.putExtra("reminder_time", Long.parseLong(mNote.mReminderTime));
		startActivityForResult(i, REQUEST_SET_REMINDER);
	}
	
	/**
	 * In edit mode, if both trimmed fields are empty, it shows a toast and stays in edit mode.
	 * Otherwise it saves (only if something changed) and returns to view mode. In view mode the
	 * button switches to edit mode instead.
	 */
	protected void onSaveBtn() {
		if (mCurrMode == MODE_EDIT) {											
			mNote.mTitle = mTitleEdit.getText().toString().trim();
			mNote.mContent = mContentEdit.getText().toString().trim();

			if (nullOrEmpty(mNote.mContent) && nullOrEmpty(mNote.mTitle)) {
				Toast.makeText(getApplicationContext(), R.string.toast_add_note_empty,
						Toast.LENGTH_SHORT).show();
			} else {
				if (mModified) {
					saveNote();
				}
				viewMode();
			}
		} else {
			editMode(mContentEdit);
			openKeyboard(mContentEdit);
		}
	}

	/**
	 * Returns false and writes nothing when both trimmed fields are empty. An empty title is
	 * derived from the content, and modified_time is always set to now. A note with no id is
	 * inserted together with its reminder and created time, and the new row id becomes its id. For
	 * that new note, a positive reminder time makes the method return setNoteReminder's result.
	 */
	private boolean saveNote() {
		boolean saved = false;
		mNote.mTitle = mTitleEdit.getText().toString().trim();
		mNote.mContent = mContentEdit.getText().toString().trim();

		if (!nullOrEmpty(mNote.mContent) || !nullOrEmpty(mNote.mTitle)) {
			if (mNote.mContent.length() == 0) {
				mNote.mContent = "";
			}
			if (mNote.mTitle.length() == 0) {
				mNote.mTitle = getTitleFromContent(mNote.mContent);
			}
			ContentValues values = new ContentValues();

			values.put("color", mNote.mColor);
			values.put("content", mNote.mContent);
			values.put("locked", mNote.mLocked);
			values.put("modified_time", System.currentTimeMillis());
			values.put("title", mNote.mTitle);
			if (mNote.mId == null) { // saving new note
				values.put("reminder_time", mNote.mReminderTime);
				values.put("created_time", mNote.mCreatedTime);
				mNote.mId = "" + mNoteManager.addNote(values);
				if (Long.parseLong(mNote.mReminderTime) > 0) {
					return setNoteReminder();
				}
			} else { // saving old note
				mNoteManager.modifyNote(values, mNote.mId);
			}
			mModified = false;
			saved = true;
		}
		return saved;
	}
	
	/**
	 * A negative time means no reminder and is ignored; a past time only shows a toast. A future
	 * time sets the alarm keyed by the note id as an int and stores the time via NoteManager.
	 */
	private boolean setNoteReminder() {
		boolean reminderSet = false;
		long reminderTime = Long.parseLong(mNote.mReminderTime);
		if (reminderTime >= 0) {
			if (reminderTime < System.currentTimeMillis()) {
				Toast.makeText(this, R.string.toast_set_future_time, Toast.LENGTH_SHORT).show();
			} else {
				AlarmHelper.setNoteReminder(Integer.parseInt(mNote.mId), reminderTime);
				mNoteManager.setNoteReminder(mNote.mId, reminderTime);
				reminderSet = true;
			}
		}
		return reminderSet;
	}

	/**
	 * The popup is built on first use and reused afterwards.
	 */
	protected void selectColor() {
		
		if (mColorPopup == null) {
			View contentView = getLayoutInflater().inflate(R.layout.select_color_dialog, null);
		
			ColorButtonListener cbl = new ColorButtonListener();
			contentView.findViewById(R.id.select_color_blue).setOnClickListener(cbl);
			contentView.findViewById(R.id.select_color_green).setOnClickListener(cbl);
			contentView.findViewById(R.id.select_color_yellow).setOnClickListener(cbl);
			contentView.findViewById(R.id.select_color_purple).setOnClickListener(cbl);
			contentView.findViewById(R.id.select_color_white).setOnClickListener(cbl);

			mColorPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
					(int) getResources().getDimension(R.dimen.color_pop_height));
			// Being focusable, outside-touchable and having a background drawable lets a tap
			// outside the popup dismiss it.
			mColorPopup.setFocusable(true);
			mColorPopup.setOutsideTouchable(true);
			mColorPopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
		}
		// The negative y offset lifts the popup by the toolbar's height plus its own, so it sits
		// above the toolbar instead of below the color button.
		mColorPopup.showAsDropDown(mColorBtn, 0, - findViewById(R.id.edit_toolbar).getHeight() - mColorPopup.getHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	/**
	 * Maps color codes to backgrounds: "3" blue, "2" green, "4" purple, "5" white, and any other
	 * value, including "1", yellow. It writes mNote.mColor, so mNote must already exist.
	 */
	public void setBackgroundColor(String color) {
		int backId;
		mNote.mColor = color;
		if (mNote.mColor.equals("3")) {
			backId = R.drawable.edit_note_blue;
		} else if (mNote.mColor.equals("2")){
			backId = R.drawable.edit_note_green;
		} else if (mNote.mColor.equals("4")) {
			backId = R.drawable.edit_note_purple;
		} else if (mNote.mColor.equals("5")) {
			backId = R.drawable.edit_note_white;
		} else {
			backId = R.drawable.edit_note_yellow;
		}
		findViewById(R.id.edit_layout).setBackgroundResource(backId);
	}
	
	/**
	 * Takes up to 25 characters and cuts at the first newline; if there is none, it cuts at the
	 * first space at or after index 15. Example: "Buy milk and eggs tomorrow morning" becomes "Buy
	 * milk and eggs tomorro", and the space at index 17 gives "Buy milk and eggs". A newline at
	 * index 0 gives an empty title.
	 */
	private String getTitleFromContent(String content) {
		int titleLen = 25;
		String tmp;
		if (content.length() <= titleLen) {
			tmp = content;
		} else {
			tmp = content.substring(0, titleLen);
		}
		if (tmp.contains("\n")) {
			tmp = tmp.substring(0, tmp.indexOf("\n"));
		} else {
			int subi = tmp.indexOf(" ", titleLen - 10);
			if (subi > 0) {
				tmp = tmp.substring(0, subi);
			}
		}
		
		return tmp;
	}
	
	private boolean nullOrEmpty(String str) {
		return str == null || str.equals("");
	}
	
	/**
	 * Routes clicks by view id. A tap on the content only logs an event; editing the content
	 * starts by double tap or the save button. lockNote logs its own events.
	 */
	private class MyButtonListener extends MyClickTouchListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.edit_note_title:
				FlurryAgent.logEvent("btn_note_edit_title");
				editMode(mTitleEdit);
				break;
			case R.id.edit_note_save:
				FlurryAgent.logEvent("btn_note_save");
				onSaveBtn();
				break;
			case R.id.edit_note_content:
				FlurryAgent.logEvent("btn_note_edit");
				break;
			case R.id.edit_toolbar_color:
				FlurryAgent.logEvent("btn_note_color");
				selectColor();
				break;
			case R.id.edit_toolbar_delete:
				FlurryAgent.logEvent("btn_note_del");
				deleteNote();
				break;
			case R.id.edit_toolbar_reminder:
				FlurryAgent.logEvent("btn_note_reminder");
				setReminder();
				break;
			case R.id.edit_toolbar_lock:
				lockNote();
				break;
			case R.id.edit_toolbar_share:
				FlurryAgent.logEvent("btn_note_share");
				shareNote();
				break;
			}	
		}	
	}
	
	/**
	 * Each swatch sets its color code (1 yellow, 2 green, 3 blue, 4 purple, 5 white), then the
	 * popup closes and the note is marked modified so the color is saved.
	 */
	private class ColorButtonListener extends MyClickTouchListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.select_color_yellow:
				Flurry.logEvent("data_note_color", "key_note_color", "note_color_yellow");
				setBackgroundColor("1");
				break;
			case R.id.select_color_green:
				Flurry.logEvent("data_note_color", "key_note_color", "note_color_green");
				setBackgroundColor("2");
				break;
			case R.id.select_color_white:
				Flurry.logEvent("data_note_color", "key_note_color", "note_color_white");
				setBackgroundColor("5");
				break;
			case R.id.select_color_blue:
				Flurry.logEvent("data_note_color", "key_note_color", "note_color_blue");
				setBackgroundColor("3");
				break;
			case R.id.select_color_purple:
				Flurry.logEvent("data_note_color", "key_note_color", "note_color_purple");
				setBackgroundColor("4");
				break;
			}		
			mColorPopup.dismiss();
			mModified = true;
		}
		
	}

	/**
	 * Any change to the content text marks the note modified.
	 */
	private class MyTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			mModified = true;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	}
	
	/**
	 * A double tap only enters edit mode from view mode. Returning false leaves the event
	 * unconsumed.
	 */
	private class OnDoubleClick extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			FlurryAgent.logEvent("edit_note_double_tap");
			if (mCurrMode == MODE_VIEW) {
				editMode(mContentEdit);
			}
			return false;
		}
	}
	
}
