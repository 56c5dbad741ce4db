/*
 * Main note-list screen: it loads notes from NoteManager into a ListView in one of three orders,
 * and it opens add, sort and more popups from the top buttons. It also offers delete and retitle
 * actions on a long press. Taps and menu actions on a locked note go through VerifyPasswordDialog
 * when an app password is set. The note id and the pending action travel there and back in a
 * bundle, and onActivityResult uses them to resume the view, delete or retitle step. loadNotes
 * owns the shared mCursor and adapter and rebuilds both on every reload. A broadcast receiver and
 * onStart also trigger reloads, and onStart adds example notes on the first launch and logs
 * bucketed usage statistics.
 */
package com.doodlemobile.zy.easynote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.doodlemobile.zy.helper.Flurry;
import com.flurry.android.FlurryAgent;
import com.qiangfeng.miqu.MiquAd;

public class EasyNoteMain extends MyBackgroundActivity {
	// ***************
	// Constant definition
	// ***************
	private static final int REQUEST_ADD_NOTE = 0;
	/**
	 * Request codes for startActivityForResult; onActivityResult acts only on the password and
	 * set-title codes, and every other code just goes to super.
	 */
	private static final int REQUEST_EDIT_NOTE = 2;
	private static final int ITEM_DELETE = 1;
	private static final int ITEM_SET_TITLE = 2;
	/**
	 * These action tags are put in the bundle sent to the password dialog and read back afterwards
	 * to decide which operation to resume once the password is accepted.
	 */
	private static final String ACTION_DELETE = "ACTION_DELETE";
	private static final String ACTION_CHANGE_TITLE = "ACTION_CHANGE_TITLE";
	private static final String ACTION_VIEW = "ACTION_VIEW";
	private static final int START_ACTIVITY_VERIFY_PASSWORD = 9;
	private static final int START_ACTIVITY_ADD_CHECKLIST = 7;
	private static final int START_ACTIVITY_VIEW_CHECKLIST = 8;
	private static final int START_ACTIVITY_SET_TITLE = 10;
	/**
	 * Vertical pixel offset passed to showAsDropDown by all three popups, so each opens slightly
	 * below its button.
	 */
	private static final int POP_YOFF = 8;
	
	// ***************
	// Popup windows definition
	// ***************
	private PopupWindow mMorePopup;
	private PopupWindow mAddPopup;
	private PopupWindow mSortPopup;
	
	// ***************
	// Sort definition
	// ***************
	private String[] mSortItems = {"modified_time DESC", "color ASC", "title ASC"};
	/**
	 * Index into mSortItems: 0 gives "modified_time DESC", 1 gives "color ASC", 2 gives "title
	 * ASC". It is saved under "last_sort" and used unchecked as an array index, so only 0 to 2 may
	 * be stored.
	 */
	private int mCurrSort = 0;

	// ***************
	// Buttons definition
	// ***************
	private Button mAddButton;
	private Button mMoreButton;
	private Button mSortButton;

	// ***************
	// DB ListView definition
	// ***************
	private NoteManager mNoteManager;
	private ListView mNoteListView;
	private SimpleCursorAdapter mNoteAdapter;
	/**
	 * Cursor currently bound to the list; loadNotes replaces it and closes the previous one, and
	 * onDestroy closes the last.
	 */
	private Cursor mCursor;
	
	// ***************
	// DB ListView fields definition
	// ***************
	private final String[] mNoteFields = {
		"_id",
		"title", // Get title to put in the view.
		"modified_time",
		"color",
		"locked",
		"reminder_time",
		"content"
	};
	
	// ***************
	// Destination fields of the DB ListView
	// ***************
	private final int[] mDestCtrls = {
		R.id.note_item_id,
		R.id.note_item_title,
		R.id.note_item_modified_time,
		R.id.note_item_color,
		R.id.note_item_locked,
		R.id.note_item_reminder,
		R.id.note_item_checklist
	};
	
	// ***************
	// Broadcast receiver registration
	// ***************
	private RefreshReceiver mReceiver;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		
		// NoteManager must exist before loadNotes runs below, because the query goes through it.
		mNoteManager = new NoteManager(this);
		initViews();
		
		// Restores the last chosen sort so the list reopens in the same order.
		mCurrSort = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("last_sort", 0);
		loadNotes(mCurrSort);
		
		// Registered here and unregistered in onDestroy; the pair must stay matched or
		// unregisterReceiver will fail.
		mReceiver = new RefreshReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast_update_widgets");
		registerReceiver(mReceiver, filter);
		
		MiquAd.getInstance().initMiqu(this);
		MiquAd.getInstance().showMiquAdBottom();
	}

	private void initViews() {
		mNoteListView = (ListView) findViewById(R.id.main_listview);
		mNoteListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FlurryAgent.logEvent("btn_main_item_clicked");
				
				// The id and lock flag are read from hidden row TextViews filled by the adapter
				// rather than from the cursor. A password is asked for only when the flag is "1"
				// and an app password exists, so locked notes open directly when no password is
				// set.
				String noteId = ((TextView) view.findViewById(R.id.note_item_id)).getText().toString();
				String noteLocked = ((TextView) view.findViewById(R.id.note_item_locked)).getText().toString();
				String password = PreferenceManager.getDefaultSharedPreferences(EasyNoteMain.this).getString("app_password", null);
				if (noteLocked.equals("1") && password != null) {
					verifyPassword(noteId, ACTION_VIEW);
				}
				else {
					viewNote(noteId);
				}
			}
		});
		// The two item ids added here are dispatched in onContextItemSelected.
		mNoteListView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenuInfo menuInfo) {
				menu.setHeaderTitle(R.string.context_menu_title_select_an_action);
				menu.add(Menu.NONE, ITEM_DELETE, Menu.NONE, R.string.context_menu_delete);
				menu.add(Menu.NONE, ITEM_SET_TITLE, Menu.NONE, R.string.context_menu_set_title);
				
			}
			
		});
		
		// ***************
		// Initialize Buttons
		// ***************
		mAddButton = (Button) findViewById(R.id.main_add);
		// mCTL is a field initializer, so it already exists when onCreate calls this; it serves
		// both click and touch events for each button.
		mAddButton.setOnClickListener(mCTL);
		mAddButton.setOnTouchListener(mCTL);
		mMoreButton = (Button) findViewById(R.id.main_more);
		mMoreButton.setOnClickListener(mCTL);
		mMoreButton.setOnTouchListener(mCTL);
		mSortButton = (Button)findViewById(R.id.main_sort);
		mSortButton.setOnClickListener(mCTL);
		mSortButton.setOnTouchListener(mCTL);
	}
	
	/**
	 * Queries with the current order, builds a fresh adapter and binds it before closing the old
	 * cursor; closing first would leave the list briefly reading a closed cursor. For example,
	 * sort 1 queries with "color ASC".
	 */
	private void loadNotes(int sort) {		
		mCurrSort = sort;

		// ***************
		// Keep the old cursor so it can be closed after the swap
		// ***************
		Cursor oldCursor = mCursor;
		
		// ***************
		// Load notes in the current sort order
		// ***************
		mCursor = mNoteManager.getNotesCursor(mNoteFields, mSortItems[mCurrSort]);
		// mNoteFields and mDestCtrls pair by position: "_id" fills note_item_id, "locked" fills
		// note_item_locked, and "content" fills note_item_checklist, so both arrays must keep the
		// same order and length.
		mNoteAdapter = new MyCursorAdapter(
				this,
				R.layout.note_item,
				mCursor,
				mNoteFields,
				mDestCtrls,
				0
				);
		mNoteListView.setAdapter(mNoteAdapter);
		if (oldCursor != null)
			oldCursor.close();
	}
	
	/**
	 * Used by the sort entries; loadNotes updates mCurrSort, so the caller's later preference
	 * write stores the new index.
	 */
	private void refreshNoteList(int sort) {
		loadNotes(sort);
		mNoteAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Refresh note list.
	 */
	private void refreshNoteList() {
		loadNotes(mCurrSort);
		mNoteAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Seeds example data on the first launch, then reloads the list so that the seeded notes and
	 * any changes made in other activities show on return, then logs statistics.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		
		// The flag defaults to true and is committed as false only after both example notes are
		// added.
		boolean firstTime = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("first_start", true);
		if (firstTime) {
			Note note = new Note();
			note.mTitle = getString(R.string.example_checklist_title);
			// Checklist content is the list of items wrapped in the checklist start and end
			// markers; viewNote recognises a checklist by the same two markers.
			note.mContent = "[easynote-checklist]" +
					Note.checklistItem(getString(R.string.example_checklist_item_0)) +
					Note.checklistItem(getString(R.string.example_checklist_item_1)) +
					Note.checklistItem(getString(R.string.example_checklist_item_2)) +
					Note.checklistItem(getString(R.string.example_checklist_item_4)) +
					Note.checklistItem(getString(R.string.example_checklist_item_5)) +
					Note.checklistItem(getString(R.string.example_checklist_item_6)) +
					"[/easynote-checklist]";
			note.mColor = "2";
			mNoteManager.addNote(note);
			
			note = new Note();
			note.mTitle = getString(R.string.example_note_title);
			note.mContent = getString(R.string.example_note_content);
			note.mColor = "1";
			mNoteManager.addNote(note);
			
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				    .edit()
				    .putBoolean("first_start", false)
				    .commit();
		}
		
		loadNotes(mCurrSort);
		
		// Counts fall into buckets with inclusive upper bounds: 5 notes logs count_0_5, and 7
		// notes logs count_5_10.
		if (mCursor != null) {
			
			int noteCount = mNoteManager.getNoteCount();
			
			if (noteCount <= 5) {
				Flurry.logEvent("data_note_count", "key_note_count", "count_0_5");
			}
			else if (noteCount <= 10) {
				Flurry.logEvent("data_note_count", "key_note_count", "count_5_10");
			}
			else if (noteCount <= 20) {
				Flurry.logEvent("data_note_count", "key_note_count", "note_count_10_20");
			}
			else {
				Flurry.logEvent("data_note_count", "key_note_count", "note_count_20_more");
			}
						
			// The zero check prevents division by zero. For example, 10 notes with 3 checklists
			// gives 0.3, which logs percentage_20_50, while exactly 2 gives 0.2, which stays in
			// percentage_0_20.
			if (noteCount != 0) {
				int checklistCount = mNoteManager.getChecklistCount();
				double percentage = (double)checklistCount / noteCount;
				if (percentage <= 0.2) {
					Flurry.logEvent("data_checklist_percentage", "key_checklist_percentage", "percentage_0_20");
				}
				else if (percentage <= 0.5) {
					Flurry.logEvent("data_checklist_percentage", "key_checklist_percentage", "percentage_20_50");
				}
				else {
					Flurry.logEvent("data_checklist_percentage", "key_checklist_percentage", "percentage_50_more");
				}
				
				int lockNoteCount = mNoteManager.getLockNoteCount();
				percentage = (double)lockNoteCount / noteCount;
				if (percentage <= 0.2) {
					Flurry.logEvent("data_lock_percentage", "key_key_percentage", "percentage_0_20");
				}
				else if (percentage <= 0.5) {
					Flurry.logEvent("data_lock_percentage", "key_key_percentage", "percentage_20_50");
				}
				else {
					Flurry.logEvent("data_lock_percentage", "key_key_percentage", "percentage_50_more");
				}
				
				int reminderCount = mNoteManager.getReminderCount();
				percentage = (double)reminderCount / noteCount;
				if (percentage <= 0.2) {
					Flurry.logEvent("data_reminder_percentage", "key_reminder_percentage", "percentage_0_20");
				}
				else if (percentage <= 0.5) {
					Flurry.logEvent("data_reminder_percentage", "key_reminder_percentage", "percentage_20_50");
				}
				else {
					Flurry.logEvent("data_reminder_percentage", "key_reminder_percentage", "percentage_50_more");
				}
			}
		}
	}
	
	@Override
	protected void onStop() {
		// Ends the analytics session that onStart opened.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The row's hidden id, title and lock fields come from the long-pressed view, and
		// needsPassword follows the same rule as a plain tap.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		String noteId = ((TextView) info.targetView.findViewById(R.id.note_item_id)).getText().toString();
		String oldTitle = ((TextView) info.targetView.findViewById(R.id.note_item_title)).getText().toString();
		String locked = ((TextView) info.targetView.findViewById(R.id.note_item_locked)).getText().toString();
		String password = PreferenceManager.getDefaultSharedPreferences(this).getString("app_password", null);
		boolean needsPassword = locked.equals("1") && password != null;
		switch (item.getItemId()) {
		case ITEM_DELETE:
			FlurryAgent.logEvent("btn_main_longp_del");
			if (needsPassword) {
				verifyPassword(noteId, ACTION_DELETE);
			}
			else {
				deleteNote(noteId);
			}
			break;
		case ITEM_SET_TITLE:
			FlurryAgent.logEvent("btn_main_longp_title");
			if (needsPassword) {
				verifyPassword(noteId, ACTION_CHANGE_TITLE);
			}
			else {
				setNoteTitle(noteId, oldTitle);
			}
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * The note id and action go in a bundle under "extra_color"; onActivityResult reads the same
	 * key, so both sides must agree on it.
	 */
	private void verifyPassword(String noteId, String action) {
		Intent intent = new Intent(this, VerifyPasswordDialog.class);
		Bundle bundle = new Bundle();
		bundle.putString("note_id", noteId);
		bundle.putString("ACTION_TYPE", action);
		intent.putExtra("extra_color", bundle);
		startActivityForResult(intent, START_ACTIVITY_VERIFY_PASSWORD);
	}
	
	/**
	 * The note id is sent along and read back from the result together with "prompt_text", which
	 * tells onActivityResult which note to rename.
	 */
	private void setNoteTitle(String noteId, String oldTitle) {
		Intent intent = new Intent(this, PromptDialog.class);
		intent.putExtra("note_id", noteId);
		intent.putExtra("extra_title", getString(R.string.dialog_title_set_title));
		intent.putExtra("prompt_origin_message", oldTitle);
		startActivityForResult(intent, START_ACTIVITY_SET_TITLE);
	}
	
	/**
	 * One listener serves the main buttons and every popup entry and dispatches by view id; each
	 * popup entry dismisses its own popup after acting.
	 */
	private MyClickTouchListener mCTL = new MyClickTouchListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.add_popup_window_add_note:
				FlurryAgent.logEvent("btn_main_add_note");
				addNote();
				mAddPopup.dismiss();
				break;
			case R.id.add_popup_window_add_checklist:
				FlurryAgent.logEvent("btn_main_add_checklist");
				addChecklist();
				mAddPopup.dismiss();
				break;
			case R.id.main_add:
				FlurryAgent.logEvent("btn_main_add");
				addContent();
				break;
			case R.id.main_sort:
				FlurryAgent.logEvent("btn_main_sort");
				sortNotes();
				break;
			case R.id.main_more:
				FlurryAgent.logEvent("btn_main_more");
				showMoreMenu();
				break;
			case R.id.main_more_search:
				FlurryAgent.logEvent("btn_main_search");
				onSearchRequested();
				mMorePopup.dismiss();
				break;
			case R.id.main_more_settings:
				FlurryAgent.logEvent("btn_main_more_settings");
				startActivity(new Intent(EasyNoteMain.this, SettingsActivity.class));
				mMorePopup.dismiss();
				break;
			case R.id.main_sort_modified_time:
				FlurryAgent.logEvent("btn_main_sort_time");
				// refreshNoteList sets mCurrSort first, so the value saved next is the new order.
				refreshNoteList(0);
				PreferenceManager.getDefaultSharedPreferences(EasyNoteMain.this).edit()
					.putInt("last_sort", mCurrSort).commit();
				mSortPopup.dismiss();
				break;
			case R.id.main_sort_color:
				FlurryAgent.logEvent("btn_main_sort_color");
				refreshNoteList(1);
				PreferenceManager.getDefaultSharedPreferences(EasyNoteMain.this).edit()
				.putInt("last_sort", mCurrSort).commit();
				mSortPopup.dismiss();
				break;
			case R.id.main_sort_title:
				FlurryAgent.logEvent("btn_main_sort_title");
				refreshNoteList(2);
				PreferenceManager.getDefaultSharedPreferences(EasyNoteMain.this).edit()
				.putInt("last_sort", mCurrSort).commit();
				mSortPopup.dismiss();
				break;
			}
		}
	};
	
	/**
	 * The popup is inflated once and then reused; being focusable and outside-touchable with a
	 * background drawable makes a touch outside close it.
	 */
	private void addContent() {
		if (mAddPopup == null) {
			View contentView = getLayoutInflater().inflate(R.layout.add_popup_window, null);
			contentView.findViewById(R.id.add_popup_window_add_checklist).setOnClickListener(mCTL);
			contentView.findViewById(R.id.add_popup_window_add_note).setOnClickListener(mCTL);
			contentView.findViewById(R.id.add_popup_window_root).setOnClickListener(mCTL);
			mAddPopup = new PopupWindow(
					contentView,
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT
					);
			mAddPopup.setFocusable(true);
			mAddPopup.setOutsideTouchable(true);
			mAddPopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
		}
		// Shown 10 pixels to the left of the add button and POP_YOFF below it.
		mAddPopup.showAsDropDown(mAddButton, -10, POP_YOFF);
	}
	
	private void showMoreMenu() {
		if (mMorePopup == null) {
			View contentView = getLayoutInflater().inflate(R.layout.main_more_popup_layout, null);
			contentView.findViewById(R.id.main_more_settings).setOnClickListener(mCTL);
			contentView.findViewById(R.id.main_more_search).setOnClickListener(mCTL);
			mMorePopup = new PopupWindow(
					contentView,
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT
					);
			mMorePopup.setFocusable(true);
			mMorePopup.setOutsideTouchable(true);
			mMorePopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
		}
		mMorePopup.showAsDropDown(mMoreButton, 0, POP_YOFF);
	}

	/**
	 * The radio backgrounds are reset on every showing so the marked entry always matches
	 * mCurrSort, even after the order was restored from preferences.
	 */
	protected void sortNotes() {
		if (mSortPopup == null) {
			View contentView = getLayoutInflater().inflate(R.layout.main_sort_popup_layout, null);
			contentView.findViewById(R.id.main_sort_modified_time).setOnClickListener(mCTL);
			contentView.findViewById(R.id.main_sort_color).setOnClickListener(mCTL);
			contentView.findViewById(R.id.main_sort_title).setOnClickListener(mCTL);
			
			mSortPopup = new PopupWindow(
					contentView,
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT
					);
			mSortPopup.setFocusable(true);
			mSortPopup.setOutsideTouchable(true);
			mSortPopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
		}
		
		mSortPopup.showAsDropDown(mSortButton, 0, POP_YOFF);
		mSortPopup.getContentView().findViewById(R.id.main_sort_color_radio)
			.setBackgroundResource(getColorSelectBack("color"));
		mSortPopup.getContentView().findViewById(R.id.main_sort_modified_time_radio)
			.setBackgroundResource(getColorSelectBack("modified_time"));
		mSortPopup.getContentView().findViewById(R.id.main_sort_title_radio)
			.setBackgroundResource(getColorSelectBack("title"));
		
	}

	/**
	 * Matching is by substring. With mCurrSort at 1, "color ASC" contains "color", so only the
	 * color radio is marked; each key appears in exactly one entry of mSortItems.
	 */
	private int getColorSelectBack(String sort) {
		return mSortItems[mCurrSort].contains(sort) ? R.drawable.sort_radio_selected : R.drawable.sort_radio_unselected;
	}

	/**
	 * The result of the add is not handled in onActivityResult; the list picks up the new note
	 * through the reload in onStart on return.
	 */
	private void addNote() {
		Intent i = new Intent(getApplicationContext(), EditNote.class);
		i.putExtra("ACTION_TYPE", "ACTION_ADD");
		startActivityForResult(i, REQUEST_ADD_NOTE);
	}
	
	private void addChecklist() {
		Intent i = new Intent(getApplicationContext(), EditChecklistActivity.class);
		i.putExtra("ACTION_TYPE", "ACTION_ADD_CHECKLIST");
		startActivityForResult(i, START_ACTIVITY_ADD_CHECKLIST);
	}
	
	/**
	 * Only an accepted password (RESULT_OK) resumes the stored action; for a title change the
	 * current title is reloaded from NoteManager, because the row view is no longer at hand.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == START_ACTIVITY_VERIFY_PASSWORD && resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getBundleExtra("extra_color");
			String noteId = bundle.getString("note_id");
			String action = bundle.getString("ACTION_TYPE");
			if (action.equals(ACTION_VIEW)) {
				viewNote(noteId);
			}
			else if (action.equals(ACTION_DELETE)) {
				deleteNote(noteId);
			}
			else if (action.equals(ACTION_CHANGE_TITLE)) {
				String oldTitle = mNoteManager.getNoteTitle(noteId);
				setNoteTitle(noteId, oldTitle);				
			}
		}
		if (requestCode == START_ACTIVITY_SET_TITLE && resultCode == Activity.RESULT_OK) {
			String title = data.getStringExtra("prompt_text");
			// An empty title leaves the note unchanged.
			if (title.length() != 0) {
				mNoteManager.setItemTitle(data.getStringExtra("note_id"), title);
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Content that starts and ends with the checklist markers opens the checklist editor;
	 * everything else opens EditNote in view mode.
	 */
	private void viewNote(String noteId) {
		String content = mNoteManager.getNoteContent(noteId);
		if (content.startsWith("[easynote-checklist]") && content.endsWith("[/easynote-checklist]")) {
			Intent intent = new Intent(this, EditChecklistActivity.class);
			intent.putExtra("ACTION_TYPE", "ACTION_VIEW_CHECKLIST");
			intent.putExtra("note_id", noteId);
			startActivityForResult(intent, START_ACTIVITY_VIEW_CHECKLIST);
		}
		else {
			// Start note view activity
			Intent i = new Intent(getApplicationContext(), EditNote.class);
			i.putExtra("note_id", noteId);
			i.putExtra("ACTION_TYPE", "ACTION_VIEW");
			startActivityForResult(i, REQUEST_EDIT_NOTE);
		}
	}
	
	/**
	 * Asks for confirmation first, and the note is removed only when OK is pressed; noteId is
	 * final so the listener can capture it.
	 */
	private void deleteNote(final String noteId) {
		new AlertDialog.Builder(this)
		.setTitle(R.string.dialog_title_delete_note)
		.setMessage(R.string.dialog_message_delete_note)
		.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mNoteManager.deleteNote(noteId);
			}
		})
		.setNegativeButton(R.string.button_cancel, null)
		.show();
	}
	
	@Override
	protected void onDestroy() {
		// Only the current cursor is closed here, because loadNotes has already closed the earlier
		// ones.
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Reloads the list with the current order each time the widget-update broadcast arrives.
	 */
	private class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshNoteList();
		}
	}
}
