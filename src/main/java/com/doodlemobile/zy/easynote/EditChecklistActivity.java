/*
 * Provides one screen that creates a new checklist note or opens a stored one, lets the user tick,
 * add, edit and delete items, and writes the result back through NoteManager. onCreate wires the
 * views, then checkActionType either builds a blank Note or loads one and parses its tagged
 * content into mItemList, and loadChecklist binds that list to the ListView. mItemList (maps with
 * "item_content" and "item_checked"), mNote, mCurrMode and the mEdited dirty flag are shared by
 * every handler. Changes are saved by the finish button in edit mode or automatically in onPause.
 * Reminder, password and item-edit dialogs report back through onActivityResult.
 */
package com.doodlemobile.zy.easynote;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.doodlemobile.zy.helper.Flurry;
import com.doodlemobile.zy.helper.TimeHelper;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Toggles between a view mode, where items can only be ticked, and an edit mode that shows the add
 * bar and per-item delete buttons.
 */
public class EditChecklistActivity extends MyBackgroundActivity {
	
	/**
	 * Request codes that onActivityResult uses to tell which sub-activity returned.
	 */
	private static final int START_ACTIVITY_SET_REMINDER = 4;
	private static final int START_ACTIVITY_SET_PASSWORD = 5;
	private static final int START_ACTIVITY_EDIT_ITEM = 6;
	
	private static final String EXTRA_ITEM_INDEX = "extra_item_index";
	
	/**
	 * Values of mCurrMode. It stays 0 until viewMode or editMode runs from checkActionType.
	 */
	private static final int MODE_VIEW = 1;
	private static final int MODE_EDIT = 2;
	
	/**
	 * Drawable levels set on toolbar button backgrounds. LEVEL_SAVE marks the active state
	 * (locked, reminder set, or the finish button as "save") and LEVEL_EDIT the inactive one.
	 */
	private static final int LEVEL_EDIT = 3;
	private static final int LEVEL_SAVE = 4;
	
	private NoteManager mNoteManager;
	
	private int mCurrMode;
	/**
	 * Dirty flag: set by any change to the title, items, color, lock or reminder, checked by the
	 * save button and onPause, cleared after saving or deleting.
	 */
	private boolean mEdited = false;
	
	private Button mColorBtn;
	private Button mDeleteBtn;
	private Button mReminderBtn;
	private Button mShareBtn;
	private Button mLockBtn;
	private Button mAddBtn;
	private ImageButton mFinishBtn;
	
	private EditText mTitleEdit;
	private EditText mAddEdit;
	private ListView mListView;
	private TextView mModifiedView;
	
	/**
	 * Checklist items in display order, each a map with "item_content" and "item_checked" ("1" or
	 * "0"). The adapter binds directly to this list.
	 */
	private ArrayList<Map<String, String>> mItemList;
	/**
	 * Created lazily by selectColor on first use and reused after that.
	 */
	private PopupWindow mColorPopup;
	/**
	 * Either "ACTION_ADD_CHECKLIST" or "ACTION_VIEW_CHECKLIST", read from the launching intent.
	 */
	private String mActionType;
	
	private Note mNote;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_checklist_layout);
		
		Intent intent = getIntent();
		mActionType = intent.getStringExtra("ACTION_TYPE");
		
		if ("add_checklist_widget".equals(intent.getStringExtra("intent_from"))) {
			FlurryAgent.logEvent("btn_widget_add_checklist");
		}else if ("note_widget_title".equals(intent.getStringExtra("intent_from"))) {
			FlurryAgent.logEvent("view_checklist_from_widget");
		}
		
		// The list and manager must exist before checkActionType, which parses items into the list
		// and queries the manager.
		mItemList = new ArrayList<Map<String,String>>();
		mNoteManager = new NoteManager(this);
		
		// Views are looked up first because checkActionType writes into the title, modified-time
		// and button views.
		initViews();
		checkActionType();
		loadChecklist();
	}
	
	private void initViews(){
		mColorBtn = (Button) findViewById(R.id.edit_toolbar_color);
		mReminderBtn = (Button) findViewById(R.id.edit_toolbar_reminder);
		mDeleteBtn = (Button) findViewById(R.id.edit_toolbar_delete);
		mShareBtn = (Button) findViewById(R.id.edit_toolbar_share);
		mLockBtn = (Button) findViewById(R.id.edit_toolbar_lock);
		mFinishBtn = (ImageButton) findViewById(R.id.edit_checklist_finish_edit);
		mAddBtn = (Button)findViewById(R.id.edit_checklist_add_btn);
		
		setButtonListener(mColorBtn, mClickTouchListener);
		setButtonListener(mReminderBtn, mClickTouchListener);
		setButtonListener(mDeleteBtn, mClickTouchListener);
		setButtonListener(mShareBtn, mClickTouchListener);
		setButtonListener(mLockBtn, mClickTouchListener);
		setButtonListener(mFinishBtn, mClickTouchListener);
		setButtonListener(mAddBtn, mClickTouchListener);
		
		mAddEdit = (EditText) findViewById(R.id.edit_checklist_add_edit);
		mAddEdit.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Both the key-down and key-up events of Enter reach this; the first adds the item
				// and clears the field, so the second finds it empty and adds nothing.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					addItem();
					return true;
				}
				return false;
			}
		});
		
		mTitleEdit = (EditText) findViewById(R.id.edit_checklist_title);
		mTitleEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("btn_checklist_edit_title");
				editMode(mTitleEdit);
			}
		});
		mTitleEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus alone marks the checklist as edited, even if the text is never
				// changed.
				if (hasFocus) {
					mEdited = true;
				}
			}
		});
		mTitleEdit.setOnKeyListener(new MyEnterListener() {
			@Override
			public void onEnter() {
				hideKeyboard(mTitleEdit);
			}
		});
		
		mListView = (ListView) findViewById(R.id.edit_checklist_listview);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemClicked(view, id);
			}
		});
		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press, so the item is not also toggled by the
				// click listener; in view mode the press is swallowed without effect.
				if (mCurrMode == MODE_EDIT) {
					FlurryAgent.logEvent("btn_checklist_longp");
					editItem(position);
				}
				return true;
			}
		});
		
		mModifiedView = (TextView) findViewById(R.id.edit_checklist_modified_time);
	}
	
	private void editItem(int index) {
		// Text still in the add field is added now, as onPause would add it at the top, and the
		// index moves with it so that it still points at the pressed item.
		int count = mItemList.size();
		addItem();
		index += mItemList.size() - count;
		Intent intent = new Intent(this, PromptDialog.class);
		intent.putExtra(EXTRA_ITEM_INDEX, index);
		intent.putExtra("extra_title", getString(R.string.dialog_title_edit_item));
		intent.putExtra("prompt_origin_message", mItemList.get(index).get("item_content"));
		startActivityForResult(intent, START_ACTIVITY_EDIT_ITEM);
	}
	
	/**
	 * One listener object handles both clicks and touches for each toolbar button.
	 */
	private void setButtonListener(View view, MyClickTouchListener listener) {
		view.setOnClickListener(listener);
		view.setOnTouchListener(listener);
	}
	
	private void checkActionType() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Time format follows the "usr_24_hour" preference, which defaults to 24-hour.
		boolean use24hour = prefs.getBoolean("usr_24_hour", true);
		String modifiedTimeFmt;
		if (use24hour) {
			modifiedTimeFmt = "yyyy.MM.dd HH:mm";
		}else {
			modifiedTimeFmt = "yyyy.MM.dd hh:mm a";
		}
		
		if (mActionType.equals("ACTION_ADD_CHECKLIST")) {
			mNote = new Note();
			// A null id marks the note as unsaved; saveChecklist inserts it and stores the
			// returned id here.
			mNote.mId = null;
			mNote.mTitle = "";
			mNote.mContent = "";
			mNote.mBackupTime = "0";
			// Color codes are "1" yellow, "2" green, "3" blue, "4" purple, "5" white; new
			// checklists use the "default_color" preference, else green.
			mNote.mColor = prefs.getString("default_color", "2");
			mNote.mCreatedTime = "" + System.currentTimeMillis();
			mNote.mLocked = "0";
			mNote.mModifiedTime = "" + System.currentTimeMillis();
			// "-1" means no reminder; the reminder check below treats it as already past.
			mNote.mReminderTime = "-1";
			
			mModifiedView.setText(TimeHelper.getCurrTime(modifiedTimeFmt));
			editMode(mTitleEdit);
			
		}else if (mActionType.equals("ACTION_VIEW_CHECKLIST")) {
			String id = getIntent().getStringExtra("note_id");
			// check whether the note exists
			if (!mNoteManager.hasNoteById(id)) {
				// The note was removed while a widget still pointed at it, so widgets are told to
				// refresh and the screen closes before touching mNote.
				Toast.makeText(this, R.string.toast_note_deleted, Toast.LENGTH_SHORT).show();
				Intent i = new Intent();
				i.setAction("broadcast_update_widgets");
				sendBroadcast(i);
				finish();
				return;
			}
			mNote = mNoteManager.getNote(id);
			// Checklist title
			mTitleEdit.setText(mNote.mTitle);
			// Checklist modified time
			mModifiedView.setText(TimeHelper.getTimeStr(modifiedTimeFmt, mNote.mModifiedTime));
			viewMode();
			parseItemList();
		}
		setBackColor();
		
		// Show reminder button and lock button status
		String passwordHash = prefs.getString("app_password", null);
		// The lock shows as active only when an app password exists and the note is flagged
		// locked.
		if (passwordHash != null && mNote.mLocked.equals("1")) {
			mLockBtn.getBackground().setLevel(LEVEL_SAVE);
		}else {
			mLockBtn.getBackground().setLevel(LEVEL_EDIT);
		}
		
		// The reminder button is active only for a reminder time in the future; a past time or
		// "-1" shows inactive.
		if (Long.parseLong(mNote.mReminderTime) > System.currentTimeMillis()) {
			mReminderBtn.getBackground().setLevel(LEVEL_SAVE);
		}else {
			mReminderBtn.getBackground().setLevel(LEVEL_EDIT);
		}
	}
	
	/**
	 * Open the soft keyboard after 0.2 second
	 */
	private void openKeyboard(final View v) {
		// The keyboard is shown 200 ms later, on the UI thread.
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(v, 0);
			}
		}, 200);
	}
	
	/**
	 * Parsing the checklist items and assemble them to HashMap ArrayList
	 */
	private void parseItemList(){
		// Content looks like
		// [easynote-checklist][easynote-checklist-item][easynote-checklist-item-checked]milk[/easynote-checklist-item]...[/easynote-checklist],
		// as written by saveChecklist; that example yields one map with item_checked "1" and
		// item_content "milk".
		String content = mNote.mContent;
		int offset = 0;
		while(true){
			// Check whether the item exists
			if (content.indexOf("[easynote-checklist-item]", offset) == -1) {
				break;
			}
			int start = content.indexOf("[easynote-checklist-item]", offset) + "[easynote-checklist-item]".length();
			int end = content.indexOf("[/easynote-checklist-item]", start);
			String itemString = content.substring(start, end);
			Map<String, String> map = new HashMap<String, String>();
			if (itemString.contains("[easynote-checklist-item-checked]")) {
				map.put("item_checked", "1");
				// saveChecklist writes the checked marker directly after the opening item tag, so
				// dropping its length from the front leaves just the item text.
				itemString = itemString.substring("[easynote-checklist-item-checked]".length());
			}else {
				map.put("item_checked", "0");
			}
			map.put("item_content", itemString);
			mItemList.add(map);
			// The next search starts after this item's opening tag, so the same item is not found
			// again.
			offset = start;
		}
	}
	
	/**
	 * Toggle the checked state of the clicked item
	 * @param id The index of the item
	 */
	private void itemClicked(View view, long id){
		// SimpleAdapter uses the position as the item id, so id is an index into mItemList.
		if (id != -1) {
			mEdited = true;
			Map<String, String> map = mItemList.get((int)id);
			map.put("item_checked", map.get("item_checked").equals("1") ? "0" : "1");
			((MyChecklistAdapter)mListView.getAdapter()).notifyDataSetChanged();
		}
	}
	
	/**
	 * Refresh the checklist view
	 */
	private void loadChecklist(){
		// A fresh adapter is built on every call rather than notifying the old one, so rows are
		// rebuilt and re-read mCurrMode for delete-button visibility. The checked flag is bound
		// into a text view that getView reads back.
		SimpleAdapter adapter = new MyChecklistAdapter(this, mItemList, R.layout.edit_checklist_item, 
				new String[]{"item_content", "item_checked"}, 
				new int[]{R.id.edit_checklist_item_content, R.id.edit_checklist_item_checked});
		mListView.setAdapter(adapter);
	}
	
	private void setBackColor(){
		String flurryColor;
		int backId;
		// Any code other than "2" to "5", including "1", falls through to yellow.
		if (mNote.mColor.equals("3")) {
			flurryColor = "checklist_color_blue";
			backId = R.drawable.edit_note_blue;
		}else if (mNote.mColor.equals("2")) {
			flurryColor = "checklist_color_green";
			backId = R.drawable.edit_note_green;
		}else if (mNote.mColor.equals("4")) {
			flurryColor = "checklist_color_purple";
			backId = R.drawable.edit_note_purple;
		}else if (mNote.mColor.equals("5")) {
			flurryColor = "checklist_color_white";
			backId = R.drawable.edit_note_white;
		}else {
			flurryColor = "checklist_color_yellow";
			backId = R.drawable.edit_note_yellow;
		}
		findViewById(R.id.edit_area).setBackgroundResource(backId);
		// Logs the color on every call, so at load and on each color change.
		Flurry.logEvent("data_checklist_color", 
				"key_checklist_color", flurryColor);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_checklist_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.edit_checklist_clear_finished:
			clearFinished();
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	
	private void clearFinished(){
		new AlertDialog.Builder(this)
		.setTitle(R.string.dialog_title_clear_completed)
		.setMessage(R.string.dialog_message_clear_completed_items)
		.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				boolean deleted = false;
				// Removal goes through the iterator, since removing from the list inside a
				// for-each loop would throw ConcurrentModificationException.
				Iterator<Map<String, String>> iterator = mItemList.iterator();
				while (iterator.hasNext()) {
					Map<String, String> map = iterator.next();
					if (map.get("item_checked").equals("1")) {
						iterator.remove();
						mEdited = true;
						deleted = true;
					}
				}
				// The list is rebuilt only if something was removed.
				if (deleted) {
					loadChecklist();
				}
				FlurryAgent.logEvent("event_clear_completed");
			}
		})
		.setNegativeButton(R.string.button_cancel, null)
		.show();
	}
	
	private void viewMode(){
		// Making both fields unfocusable stops the keyboard and typing while in view mode.
		mAddEdit.setFocusable(false);
		mTitleEdit.setFocusable(false);
		// In view mode the finish button shows its edit state, meaning "start editing"; editMode
		// switches it to save.
		mFinishBtn.getBackground().setLevel(LEVEL_EDIT);
		hideKeyboard(mAddEdit);
		mCurrMode = MODE_VIEW;
		findViewById(R.id.edit_checklist_addbar).setVisibility(View.GONE);
	}
	
	private void editMode(final EditText targetEdit){
		findViewById(R.id.edit_checklist_addbar).setVisibility(View.VISIBLE);
		mTitleEdit.setFocusable(true);
		mTitleEdit.setFocusableInTouchMode(true);
		mAddEdit.setFocusable(true);
		mAddEdit.setFocusableInTouchMode(true);
		targetEdit.requestFocus();
		openKeyboard(targetEdit);
		mFinishBtn.getBackground().setLevel(LEVEL_SAVE);
		mCurrMode = MODE_EDIT;
	}
	
	/**
	 * Hide the soft keyboard
	 */
	private void hideKeyboard(View v){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	/**
	 * Set the add edittext content to new item and refresh the list view
	 */
	private void addItem(){
		String item = mAddEdit.getText().toString();
		mAddEdit.setText("");
		// The field is cleared even when nothing is added, so text typed in view mode is dropped.
		// New items go to the top of the list, index 0.
		if (item.length() != 0 && mCurrMode != MODE_VIEW) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("item_content", item);
			map.put("item_checked", "0");
			mItemList.add(0, map);
			loadChecklist();
			mEdited = true;
		}
	}
	
	/**
	 * Delete a checklist item and refresh the list view
	 */
	private void deleteItem(int pos){
		// pos comes from the row that was bound, and the list is rebuilt right after so later rows
		// get fresh positions.
		mItemList.remove(pos);
		loadChecklist();
		mEdited = true;
	}
	
	/**
	 * Save the checklist to database
	 */
	private void saveChecklist(){
		// A new checklist with no items and a blank title is not saved at all; an existing note is
		// always written, even when emptied.
		if (mItemList.size() != 0 
				|| mTitleEdit.getText().toString().trim().length() != 0 
				|| !mActionType.equals("ACTION_ADD_CHECKLIST")) {
			StringBuilder content = new StringBuilder();
			content.append("[easynote-checklist]");
			for(Map<String, String> map : mItemList){
				String checked = map.get("item_checked");
				content.append("[easynote-checklist-item]");
				if (checked != null && checked.equals("1")) {
					content.append("[easynote-checklist-item-checked]");
				}
				content.append(map.get("item_content"));
				content.append("[/easynote-checklist-item]");
			}
			content.append("[/easynote-checklist]");
			mNote.mContent = content.toString();
			mNote.mTitle = getChecklistTitle();
			
			// These values are used only to update an existing note; a new note is inserted from
			// mNote's own fields instead.
			ContentValues values = new ContentValues();
			values.put("title", mNote.mTitle);
			values.put("content", mNote.mContent);
			values.put("locked", mNote.mLocked);
			values.put("color", mNote.mColor);
			values.put("modified_time", System.currentTimeMillis());
			
			// A reminder chosen before the first save could not be scheduled without an id, so it
			// is set here once addNote returns one.
			if (mNote.mId == null) {
				mNote.mId = "" + mNoteManager.addNote(mNote);
				if (Long.parseLong(mNote.mReminderTime) > 0) {
					setNoteReminder();
				}
			}else {
				mNoteManager.modifyNote(values, mNote.mId);
			}
			mEdited = false;
			// Log the checklist item count to Flurry
			int itemCount = mItemList.size();
			// Buckets are 0 to 5, 6 to 10, 11 to 20 and over 20 items; for example 7 items logs
			// "count_5_10".
			if (itemCount <= 5) {
				Flurry.logEvent("data_checklist_item_count", 
						"key_checklist_item_count", "count_0_5");
			}else if (itemCount <= 10) {
				Flurry.logEvent("data_checklist_item_count", 
						"key_checklist_item_count", "count_5_10");
			}else if (itemCount <= 20) {
				Flurry.logEvent("data_checklist_item_count", 
						"key_checklist_item_count", "note_count_10_20");
			}else {
				Flurry.logEvent("data_checklist_item_count", 
						"key_checklist_item_count", "note_count_20_more");
			}
		}
	}
	
	/**
	 * Start set reminder activity
	 */
	private void setReminder() {
		Intent intent = new Intent(this, SetReminderDialog.class);
		// mNote.mId is still null for an unsaved checklist.
		intent.putExtra("note_id", mNote.mId);
		startActivityForResult(intent, START_ACTIVITY_SET_REMINDER);
	}
	
	/**
	 * Set the alarm manager for checklist reminder
	 */
	private void setNoteReminder() {
		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, RemindNoteReceiver.class);
		intent.putExtra("note_id", mNote.mId);
		// The request code is the note id, so each note has its own PendingIntent. Setting a new
		// time for the same note replaces the earlier alarm, since AlarmManager replaces alarms
		// whose intents are equal by filterEquals.
		PendingIntent sender = PendingIntent.getBroadcast(this, Integer.parseInt(mNote.mId), intent, 0);
		// RTC fires at the wall-clock time in milliseconds but does not wake a sleeping device.
		am.set(AlarmManager.RTC, Long.parseLong(mNote.mReminderTime), sender);
		
		mNoteManager.setNoteReminder(mNote.mId, Long.parseLong(mNote.mReminderTime));
	}	
	
	private class ColorButtonListener extends MyClickTouchListener{
		@Override
		public void onClick(View v) {
			// Codes written here must match those read by setBackColor.
			switch (v.getId()) {
			case R.id.select_color_yellow:
				mNote.mColor = "1";
				break;
			case R.id.select_color_green:
				mNote.mColor = "2";
				break;
			case R.id.select_color_white:
				mNote.mColor = "5";
				break;
			case R.id.select_color_blue:
				mNote.mColor = "3";
				break;
			case R.id.select_color_purple:
				mNote.mColor = "4";
				break;

			default:
				break;
			}
			mColorPopup.dismiss();
			mEdited = true;
			setBackColor();
		}
	}
	
	protected void selectColor() {
		if (mColorPopup == null) {
			View view = getLayoutInflater().inflate(R.layout.select_color_dialog, null);
			ColorButtonListener cbl = new ColorButtonListener();
			view.findViewById(R.id.select_color_blue).setOnClickListener(cbl);
			view.findViewById(R.id.select_color_green).setOnClickListener(cbl);
			view.findViewById(R.id.select_color_yellow).setOnClickListener(cbl);
			view.findViewById(R.id.select_color_purple).setOnClickListener(cbl);
			view.findViewById(R.id.select_color_white).setOnClickListener(cbl);
			
			mColorPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.color_pop_height));
			mColorPopup.setFocusable(true);
			mColorPopup.setOutsideTouchable(true);
			// A background drawable is set so that, together with setOutsideTouchable, a touch
			// outside the popup dismisses it.
			mColorPopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
		}
		// The y offset lifts the popup by the toolbar height plus its own configured height,
		// moving it from below the button to above the toolbar.
		mColorPopup.showAsDropDown(mColorBtn, 0, -findViewById(R.id.edit_toolbar).getHeight() - mColorPopup.getHeight());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == START_ACTIVITY_SET_REMINDER) {
			if (resultCode == RESULT_OK) {
				mNote.mReminderTime = "" + data.getLongExtra("reminder_time", -1);
				// Only a saved note has an id for the alarm; for an unsaved one the time is kept
				// in mNote and scheduled on first save.
				if (mNote.mId != null && !mNote.mReminderTime.equals("-1")) {
					// assemble reminder manager
					setNoteReminder();
				}
				mReminderBtn.getBackground().setLevel(LEVEL_SAVE);
				mEdited = true;
				
			}else if (resultCode == Const.RESULT_REMOVE_REMINDER) {
				mReminderBtn.getBackground().setLevel(LEVEL_EDIT);
				mEdited = true;
				
			}else if (resultCode == Const.RESULT_SET_REMINDER) {
				mReminderBtn.getBackground().setLevel(LEVEL_SAVE);
				mEdited = true;
			}
		}else if (requestCode == START_ACTIVITY_SET_PASSWORD) {
			// A password was just created, so the note becomes locked; cancelling leaves it
			// unlocked.
			if (resultCode == RESULT_OK) {
				mNote.mLocked = "1";
				mEdited = true;
				mLockBtn.getBackground().setLevel(LEVEL_SAVE);
			}
		}else if (requestCode == START_ACTIVITY_EDIT_ITEM) {
			if (resultCode == RESULT_OK) {
				String newTitle = data.getStringExtra("prompt_text");
				// The index comes back in the result data. It refers to the list as it was when
				// editItem ran, after the pending item was added.
				int index = data.getIntExtra(EXTRA_ITEM_INDEX, -1);
				// An empty reply leaves the item text unchanged but still marks the checklist
				// edited.
				if (newTitle.length() != 0) {
					mItemList.get(index).put("item_content", newTitle);
					loadChecklist();
				}
				mEdited = true;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void lock() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String passwordHash = prefs.getString("app_password", null);
		// Locking needs an app password; without one the password screen opens and its result
		// locks the note in onActivityResult.
		if (passwordHash == null) {
			// No password, go to set password activity
			Intent intent = new Intent(this, SetPasswordActivity.class);
			intent.putExtra("ACTION_TYPE", "SET_NEW_PASSWORD");
			startActivityForResult(intent, START_ACTIVITY_SET_PASSWORD);
		}else {
			if (mNote.mLocked.equals("1")) {
				// Unlock
				FlurryAgent.logEvent("btn_checklist_unlock");
				mNote.mLocked = "0";
				mLockBtn.getBackground().setLevel(LEVEL_EDIT);
			}else {
				// Lock
				FlurryAgent.logEvent("btn_checklist_lock");
				mNote.mLocked = "1";
				mLockBtn.getBackground().setLevel(LEVEL_SAVE);
			}
			mEdited = true;
		}
	}
	
	private void delete(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_delete_note);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mNote.mId != null) {
					mNoteManager.deleteNote(mNote.mId);
				}
				// Set mEdited to false, so that no need to save changes anymore
				mEdited = false;
				finish();
			}
		});
		builder.setNegativeButton(R.string.button_cancel, null);
		
		// An unsaved checklist has nothing in the database, so the dialog only warns that changes
		// will be discarded.
		if (mNote.mId == null) {
			builder.setMessage(R.string.dialog_message_discard_change);
		}else {
			builder.setMessage(R.string.dialog_message_delete_note);
		}
		
		builder.show();
	}
	
	private void share(){
		if (mItemList.isEmpty()) {
			Toast.makeText(this, R.string.toast_checklist_empty, Toast.LENGTH_SHORT).show();
		}else {
			StringBuilder content = new StringBuilder();
			for (int i = 0; i < mItemList.size(); i++) {
				// Lines are numbered from 1 and carry no checked state, e.g. "1. milk\n2. eggs\n".
				String line = (i + 1) + ". " + mItemList.get(i).get("item_content") + "\n";
				content.append(line);
			}
			
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, getChecklistTitle());
			intent.putExtra(Intent.EXTRA_TEXT, content.toString());
			startActivity(Intent.createChooser(intent, "Share checklist"));
		}
	}
	
	private String getChecklistTitle(){
		String title = mTitleEdit.getText().toString().trim();
		// A blank title is replaced by the current time, e.g. "Checklist 14:05" in 24-hour mode.
		if (title == null || title.length() == 0) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			boolean use24hour = prefs.getBoolean("usr_24_hour", true);
			title = "Checklist " + TimeHelper.getCurrTime(use24hour ? "HH:mm" : "hh:mm a");
		}
		return title;
	}
	
	/**
	 * Shared by all toolbar buttons plus the add and finish buttons; setButtonListener also
	 * registers it for touches.
	 */
	private MyClickTouchListener mClickTouchListener = new MyClickTouchListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.edit_toolbar_color:
				FlurryAgent.logEvent("btn_checklist_color");
				selectColor();
				break;

			case R.id.edit_toolbar_reminder:
				FlurryAgent.logEvent("btn_checklist_reminder");
				setReminder();
				break;
				
			case R.id.edit_toolbar_lock:
				lock();
				break;

			case R.id.edit_toolbar_delete:
				FlurryAgent.logEvent("btn_checklist_del");
				delete();
				break;

			case R.id.edit_toolbar_share:
				FlurryAgent.logEvent("btn_checklist_share");
				share();
				break;
				
			case R.id.edit_checklist_add_btn:
				FlurryAgent.logEvent("btn_checklist_add");
				addItem();
				break;
				
			case R.id.edit_checklist_finish_edit:
				FlurryAgent.logEvent("btn_checklist_reminder");
				// The finish button toggles modes: from view mode it opens editing with focus on
				// the add field, from edit mode it saves when something changed and returns to
				// view mode.
				if (mCurrMode == MODE_VIEW) {
					// 编辑 按钮
					FlurryAgent.logEvent("btn_checklist_edit");
					editMode(mAddEdit);
					mCurrMode = MODE_EDIT;
					
				}else {
					// 保存按钮
					FlurryAgent.logEvent("btn_checklist_save");
					if (mEdited) {
						saveChecklist();
					}
					viewMode();
					mCurrMode = MODE_VIEW;
				}
				// Rebuilding the list after the mode change updates every row's delete-button
				// visibility, which getView bases on mCurrMode.
				loadChecklist();
				break;
			}
		}
	};
	
	private class MyChecklistAdapter extends SimpleAdapter{
		
		public MyChecklistAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TextView contentView = (TextView)view.findViewById(R.id.edit_checklist_item_content);
			TextView checkedView = (TextView)view.findViewById(R.id.edit_checklist_item_checked);
			
			// The checked flag is read from the hidden text view SimpleAdapter filled from
			// "item_checked", not from mItemList.
			String checked = checkedView.getText().toString();
			if (checked.equals("1")) {
				contentView.setTextColor(Color.parseColor("#666666"));
				// Checked items show gray with strike-through; the flag is also cleared in the
				// other branch because row views are recycled.
				contentView.setPaintFlags(contentView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}else {
				contentView.setTextColor(Color.parseColor("#000000"));
				contentView.setPaintFlags(contentView.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
			}
			
			Button deleteBtn = (Button)view.findViewById(R.id.edit_checklist_item_delete);
			// The listener is set again on every bind so a recycled row deletes its current
			// position, not the one it was first built for.
			deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteItem(position);
				}
			});
			// Delete buttons show for every item in edit mode, and only for checked items in view
			// mode.
			if (mCurrMode != MODE_EDIT && !checked.equals("1")) {
				// View mode and not checked
				deleteBtn.setVisibility(View.GONE);
			}else {
				deleteBtn.setVisibility(View.VISIBLE);
			}
			
			return view;
		}
	}
	
	@Override
	protected void onPause() {
		// Add any thing ready for auto save
		addItem();
		// Text left in the add field is added first, at the top of the list, so it is included in
		// this save.
		if (mEdited) {
			FlurryAgent.logEvent("btn_checklist_auto_save");
			saveChecklist(); 
		}
		super.onPause();
	}
}
