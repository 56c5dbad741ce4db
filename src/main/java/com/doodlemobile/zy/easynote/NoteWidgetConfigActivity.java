/*
 * Lets the user pick a note, or create one, for a home-screen widget, then draws that widget
 * straight away. onCreate reads the widget id from the launching intent, fills the list through
 * loadNotes and wires two buttons that open the note or checklist editor. onActivityResult reloads
 * the list so a newly saved note appears. Tapping a row calls noteSelected, which renders the note
 * into RemoteViews and saves the widget-to-note mapping in default shared preferences under
 * "PREF_WIDGET_NOTE_" plus the widget id. It then returns RESULT_OK and broadcasts
 * "broadcast_update_widgets" so NoteWidgetProvider redraws every widget. The cursor in mCursor is
 * shared by loadNotes, noteSelected and onDestroy.
 */
package com.doodlemobile.zy.easynote;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class NoteWidgetConfigActivity extends Activity {

	/**
	 * Stays invalid when the launching intent carries no extras, which makes onCreate finish the
	 * activity.
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private ListView mWidgetListView = null;
	private Cursor mCursor = null;	
	/**
	 * Both add buttons use this one request code, and onActivityResult reloads the list without
	 * checking it.
	 */
	private int REQUEST_ADD_NOTE = 1; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The result is set to cancelled before anything else, so leaving without choosing a note
		// reports failure to the widget host; only noteSelected replaces it with RESULT_OK.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.note_widget_config_layout);

		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
   
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		
		// The title tap on an existing widget sends "intent_from" = "note_widget_title" (see
		// noteSelected and NoteWidgetProvider), so this chooses which analytics event is logged
		// for reconfiguring versus first setup.
		if ("note_widget_title".equals(intent.getStringExtra("intent_from"))){
			FlurryAgent.logEvent("btn_widget_title");
		} else {
			FlurryAgent.logEvent("add_note_widget");
		}

		// A launch without a usable widget id has nothing to configure, so the activity is closed.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
		
		mWidgetListView = (ListView)findViewById(R.id.noteWidgetListView);
		mWidgetListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FlurryAgent.logEvent("btn_note_widget_conf_item");
				// The note id comes from the row's R.id.note_item_id view, which the adapter in
				// loadNotes binds from the "_id" column.
				String noteId = ((TextView)view.findViewById(R.id.note_item_id)).getText().toString();
				noteSelected(noteId);
				
			}
		});
		// A BitmapDrawable built without a bitmap draws nothing, so rows show no selection
		// highlight.
		mWidgetListView.setSelector(new BitmapDrawable(getResources()));
		
		
		Button b1 = (Button)findViewById(R.id.note_widget_config_add_note);
		b1.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NoteWidgetConfigActivity.this, EditNote.class);
				intent.putExtra("ACTION_TYPE", "ACTION_ADD");
				startActivityForResult(intent, REQUEST_ADD_NOTE);	
			}
		});
		
		View b2 = findViewById(R.id.note_widget_config_add_checkllist);
		b2.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NoteWidgetConfigActivity.this, EditChecklistActivity.class);
				intent.putExtra("ACTION_TYPE", "ACTION_ADD_CHECKLIST");
				startActivityForResult(intent, REQUEST_ADD_NOTE);	
			}
		});
		
		loadNotes();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads whatever the request or result was; because the list is sorted by modified_time
		// descending, a note just saved in the editor appears first.
		loadNotes();
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Builds the full widget layout for note id and pushes it to mAppWidgetId. Every PendingIntent
	 * uses the widget id as its request code, so two widgets opening the same activity keep
	 * separate intents. FLAG_UPDATE_CURRENT replaces the extras of an existing match, so the note
	 * id stays current.
	 */
	protected void noteSelected(String id) {
		Context context = NoteWidgetConfigActivity.this.getApplicationContext();

		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.note_widget_layout);
		NoteManager noteManager = new NoteManager(context);
		
		// set on click listeners
		Intent config = new Intent(context, NoteWidgetConfigActivity.class);
		config.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		config.putExtra("intent_from", "note_widget_title");
		PendingIntent titleConfigPI = PendingIntent.getActivity(context,
				mAppWidgetId, config, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.note_widget_title_select,
				titleConfigPI);
		
		Intent mainStart = new Intent(context, StartupActivity.class);
		mainStart.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		mainStart.putExtra("intent_from", "note_widget_home");
		PendingIntent mainPI = PendingIntent.getActivity(context,
				mAppWidgetId, mainStart, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.note_widget_home,
				mainPI);
		
		String note_content = noteManager.getNoteContent(id);
		// Checklists are drawn as one row per item; other notes are shown as plain text.
		if (Note.isChecklist(note_content)) {
			Intent viewCL = new Intent(context, EditChecklistActivity.class);
			viewCL.putExtra("ACTION_TYPE", "ACTION_VIEW_CHECKLIST");
			viewCL.putExtra("note_id", id);
			
			PendingIntent viewCLPI = PendingIntent.getActivity(context,
					mAppWidgetId, viewCL, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.note_widget_content_layout, viewCLPI);
			loadChecklist(context, views, note_content);
			
			views.setViewVisibility(R.id.note_widget_locked_layout, View.GONE);
			views.setViewVisibility(R.id.note_widget_note_view, View.GONE);
			views.setViewVisibility(R.id.note_widget_checklist_layout, View.VISIBLE);
		} else {		
			Intent view = new Intent(context, EditNote.class);
			view.putExtra("ACTION_TYPE", "ACTION_VIEW");
			view.putExtra("note_id", id);
			// The content tap starts EditNote in a new task that returns to the home screen when
			// it ends.
			view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
			PendingIntent viewNotePI = PendingIntent.getActivity(context,
					mAppWidgetId, view, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.note_widget_content_layout,
					viewNotePI);
			views.setTextViewText(R.id.note_widget_note_view, note_content);
			views.setViewVisibility(R.id.note_widget_locked_layout, View.GONE);
			views.setViewVisibility(R.id.note_widget_checklist_layout, View.GONE);
			views.setViewVisibility(R.id.note_widget_note_view, View.VISIBLE);
		}
		
		Intent view_lock = new Intent(context, ViewLockNote.class);
		view_lock.putExtra("note_id", id);
		PendingIntent viewLockedPI = PendingIntent.getActivity(context,
				mAppWidgetId, view_lock, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.note_widget_locked_layout,
				viewLockedPI);
		
		views.setTextViewText(R.id.note_widget_title_select,
					noteManager.getNoteTitle(id));
		// The stored colour code picks the background; see getColorBackground for the mapping.
		int bgResource = getColorBackground(noteManager.getNoteColor(id));
		views.setImageViewResource(R.id.note_widget_bg, bgResource);
		
		
		String password_app = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("app_password", null);
		boolean use_pwd = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("use_password_app", false);
		
		boolean covered = false;
		// The content is covered only when an app password exists and either this note is locked
		// or the app-wide password is on. For example, with a password set, an unlocked note and
		// use_password_app false, the note is shown. With no password, even a locked note is
		// shown.
		if ((password_app != null && noteManager.isLocked(id)) || (password_app != null && use_pwd)) {
			covered = true;
		}
		
		// This runs after the branch above, so the cover overrides the visibilities set there.
		if (covered) {
			views.setViewVisibility(R.id.note_widget_locked_layout, View.VISIBLE);
			views.setViewVisibility(R.id.note_widget_note_view, View.GONE);
			views.setViewVisibility(R.id.note_widget_checklist_layout, View.GONE);
		} else {
			views.setViewVisibility(R.id.note_widget_locked_layout, View.GONE);
		}
			
			
		// Tell the widget manager
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		appWidgetManager.updateAppWidget(mAppWidgetId, views);

		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(RESULT_OK, resultValue);
		
		// commit() writes synchronously before the broadcast, so NoteWidgetProvider finds this
		// mapping when it handles "broadcast_update_widgets".
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString(
				"PREF_WIDGET_NOTE_" + mAppWidgetId, id).commit();
		sendBroadcast(new Intent().setAction("broadcast_update_widgets"));
		
		// The list is no longer needed once a note is chosen; onDestroy checks isClosed so it does
		// not close the cursor a second time.
		mCursor.close();	
		
		finish();
	}

	/**
	 * Rebuilds the checklist container from tagged content, removing old rows first so a redraw
	 * does not duplicate them. Each "[easynote-checklist-item]…[/easynote-checklist-item]" pair
	 * becomes one row. For example,
	 * "[easynote-checklist-item][easynote-checklist-item-checked]Milk[/easynote-checklist-item]"
	 * gives a row "Milk" drawn struck through.
	 */
	private void loadChecklist(Context context, RemoteViews views, String note_content) {
		views.removeAllViews(R.id.note_widget_checklist_layout);
		int tag_length = "[easynote-checklist-item]".length();
		int startIndex = 0, endIndex = 0;
		String display = null;
		// startIndex is moved past each opening tag it finds, so each item is read once and the
		// loop ends when no further opening tag follows.
		while (note_content.indexOf("[easynote-checklist-item]", startIndex) != -1) {
			startIndex = note_content.indexOf("[easynote-checklist-item]", startIndex);
			startIndex += tag_length;
			endIndex = note_content.indexOf("[/easynote-checklist-item]", startIndex);
			display = note_content.substring(startIndex, endIndex);
			
			RemoteViews itemViews = new RemoteViews(context.getPackageName(), R.layout.note_widget_listitem);
			if (display.contains("[easynote-checklist-item-checked]")) {
				int checked_length = "[easynote-checklist-item-checked]".length();
				// The checked marker's length is cut from the front of the item text, leaving only
				// the visible text.
				display = display.substring(checked_length);
				// A throwaway TextView supplies the default paint flags, so the strike-through is
				// added to them instead of replacing them.
				TextView dummyTV = new TextView(context);
				itemViews.setInt(R.id.note_widget_listitem_content, 
						"setPaintFlags", dummyTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			} 
			itemViews.setTextViewText(R.id.note_widget_listitem_content, display);
			views.addView(R.id.note_widget_checklist_layout, itemViews);
		}
	}

	/**
	 * Maps a colour code to a widget background: "2" green, "3" blue, "4" violet, "5" white, and
	 * any other string, "1" included, yellow.
	 */
	private int getColorBackground(String color) {
		if (color.equals("3")) {
			return R.drawable.note_item_bg_blue_unpressed;    // blue
		} else if (color.equals("2")) {
			return R.drawable.note_item_bg_green_unpressed;    // green
		} else if (color.equals("4")) {
			return R.drawable.note_item_bg_violet_unpressed;    // violet
		} else if (color.equals("5")) {
			return R.drawable.note_item_bg_white_unpressed;    // white
		} else {
			return R.drawable.note_item_bg_yellow_unpressed;    // yellow
		}
	}
	
	private void loadNotes() {
		String[] from = { "_id", "title", "modified_time", 
				"color", "locked", "reminder_time" };
		// Newest-modified first. The six columns map in order onto the six row views. The cursor of
		// an earlier load is closed first.
		if (mCursor != null) {
			mCursor.close();
		}
		mCursor = new NoteManager(this).getNotesCursor(from, "modified_time" + " DESC");

		// The six columns in from bind in order to the six ids here, so the two arrays must stay
		// the same length and order.
		SimpleCursorAdapter mAdapter = new MyCursorAdapter(this, R.layout.note_item, mCursor, from, new int[] {R.id.note_item_id,
				R.id.note_item_title, R.id.note_item_modified_time, R.id.note_item_color, R.id.note_item_locked, R.id.note_item_reminder }, 0);
		mWidgetListView.setAdapter(mAdapter);
		
		// An empty database shows the empty-state view in place of the list.
		if (mCursor.getCount() > 0) {
			findViewById(R.id.note_widget_config_empty).setVisibility(View.GONE);
			mWidgetListView.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.note_widget_config_empty).setVisibility(View.VISIBLE);
			mWidgetListView.setVisibility(View.GONE);
		}
	}	
		
	@Override
	protected void onDestroy() {
		// The cursor may already be closed by noteSelected.
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		super.onDestroy();
	}
}
