/*
 * Redraws every note widget from the mappings saved by NoteWidgetConfigActivity. The system's
 * onUpdate and the app's "broadcast_update_widgets" broadcast both lead to updateAllWidgets. For
 * each widget id it looks up the note id stored under "PREF_WIDGET_NOTE_" plus the widget id,
 * builds the same layout as noteSelected and pushes it. When the note has been deleted, the widget
 * shows a "deleted" text and its taps reopen configuration so another note can be chosen.
 */
package com.doodlemobile.zy.easynote;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

public class NoteWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		updateAllWidgets(appWidgetIds, context, appWidgetManager);
	}
	

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base call comes first so standard widget broadcasts still reach onUpdate.
		super.onReceive(context, intent);
		
		// The app's own broadcast has no widget ids attached, so every id bound to this provider
		// is looked up and all of them are refreshed.
		if (intent.getAction().equals("broadcast_update_widgets")) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);			
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, NoteWidgetProvider.class));
			updateAllWidgets(appWidgetIds, context, appWidgetManager);
		}
	}
	
	private void updateAllWidgets(int[] appWidgetIds, Context context, AppWidgetManager appWidgetManager) {
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
		
			String id_stored = PreferenceManager.getDefaultSharedPreferences(context).getString("PREF_WIDGET_NOTE_" + appWidgetId, null);
			// A widget still being configured has no note yet (a null id can't be queried); its
			// configuration activity builds its views.
			if (id_stored == null) continue;
			
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.note_widget_layout);
			
			// set on click listeners
			Intent config = new Intent(context, NoteWidgetConfigActivity.class);
			config.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			config.putExtra("intent_from", "note_widget_title");
			// The widget id is the request code, keeping these PendingIntents apart from those of
			// other widgets that target the same activity.
			PendingIntent titleConfigPI = PendingIntent.getActivity(context,
					appWidgetId, config, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.note_widget_title_select,
					titleConfigPI);
			
			Intent mainStart = new Intent(context, StartupActivity.class);
			mainStart.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			mainStart.putExtra("intent_from", "note_widget_home");
			PendingIntent mainPI = PendingIntent.getActivity(context,
					appWidgetId, mainStart, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.note_widget_home,
					mainPI);
			
			NoteManager noteManager = new NoteManager(context);
			if (noteManager.hasNoteById(id_stored)) {
				String note_content = noteManager.getNoteContent(id_stored);
				// Content wrapped in both checklist tags is drawn as a checklist; anything else is
				// shown as text.
				if (note_content.startsWith("[easynote-checklist]") && note_content.endsWith("[/easynote-checklist]")) {
					Intent viewCL = new Intent(context, EditChecklistActivity.class);
					viewCL.putExtra("ACTION_TYPE", "ACTION_VIEW_CHECKLIST");
					viewCL.putExtra("note_id", id_stored);
					
					PendingIntent viewCLPI = PendingIntent.getActivity(context,
							appWidgetId, viewCL, PendingIntent.FLAG_UPDATE_CURRENT);
					views.setOnClickPendingIntent(R.id.note_widget_content_layout, viewCLPI);
					loadChecklist(context, views, note_content);
					
					views.setViewVisibility(R.id.note_widget_locked_layout, View.GONE);
					views.setViewVisibility(R.id.note_widget_note_view, View.GONE);
					views.setViewVisibility(R.id.note_widget_checklist_layout, View.VISIBLE);
				} else {		
					Intent view = new Intent(context, EditNote.class);
					view.putExtra("ACTION_TYPE", "ACTION_VIEW");
					view.putExtra("note_id", id_stored);
					view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
					PendingIntent viewNotePI = PendingIntent.getActivity(context,
							appWidgetId, view, PendingIntent.FLAG_UPDATE_CURRENT);
					views.setOnClickPendingIntent(R.id.note_widget_content_layout,
							viewNotePI);
					views.setTextViewText(R.id.note_widget_note_view, noteManager.getNoteContent(id_stored));
					views.setViewVisibility(R.id.note_widget_locked_layout, View.GONE);
					views.setViewVisibility(R.id.note_widget_checklist_layout, View.GONE);
					views.setViewVisibility(R.id.note_widget_note_view, View.VISIBLE);
				}
				
				Intent view_lock = new Intent(context, ViewLockNote.class);
				view_lock.putExtra("note_id", id_stored);
				PendingIntent viewLockedPI = PendingIntent.getActivity(context,
						appWidgetId, view_lock, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.note_widget_locked_layout,
						viewLockedPI);
				
				views.setTextViewText(R.id.note_widget_title_select,
							noteManager.getNoteTitle(id_stored));
				int bgResource = getColorBackground(noteManager.getNoteColor(id_stored));
				views.setImageViewResource(R.id.note_widget_bg, bgResource);
				
				
				String password_app = PreferenceManager.getDefaultSharedPreferences(context)
						.getString("app_password", null);
				boolean use_pwd = PreferenceManager.getDefaultSharedPreferences(context)
						.getBoolean("use_password_app", false);
				
				boolean covered = false;
				// Covered only when an app password exists and either the note is locked or the
				// app-wide password is on; with no password nothing is covered.
				if ((password_app != null && noteManager.isLocked(id_stored)) || (password_app != null && use_pwd)) {
					covered = true;
				}
				
				// This follows the branch above so the cover overrides its visibilities.
				if (covered) {
					views.setViewVisibility(R.id.note_widget_locked_layout, View.VISIBLE);
					views.setViewVisibility(R.id.note_widget_note_view, View.GONE);
					views.setViewVisibility(R.id.note_widget_checklist_layout, View.GONE);
				} else {
					views.setViewVisibility(R.id.note_widget_locked_layout, View.GONE);
				}
			} else {
				// Notes no longer exists
				views.setOnClickPendingIntent(R.id.note_widget_content_layout, titleConfigPI);
				// For a missing note, the content tap reuses the configuration intent, the title
				// is blanked and a fixed "deleted" text is shown.
				views.setTextViewText(R.id.note_widget_note_view, context.getString(R.string.text_note_deleted));
				views.setTextViewText(R.id.note_widget_title_select, "");
				// With no "default_color" preference, "2" is used, which getColorBackground maps
				// to green.
				String color = PreferenceManager.getDefaultSharedPreferences(context).getString(
						"default_color", "2");
				int bgResource = getColorBackground(color);
				views.setImageViewResource(R.id.note_widget_bg, bgResource);
				views.setViewVisibility(R.id.note_widget_locked_layout, View.GONE);
				views.setViewVisibility(R.id.note_widget_note_view, View.VISIBLE);
				views.setViewVisibility(R.id.note_widget_checklist_layout, View.GONE);				
			}
			
			// Tell the widget manager
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
	
	/**
	 * Same parsing as the configuration activity: the container is cleared, each opening/closing
	 * item tag pair adds one row, and a leading checked marker is cut off and the row is struck
	 * through.
	 */
	private void loadChecklist(Context context, RemoteViews views, String note_content) {
		views.removeAllViews(R.id.note_widget_checklist_layout);
		int tag_length = "[easynote-checklist-item]".length();
		int startIndex = 0, endIndex = 0;
		String display = null;
		while (note_content.indexOf("[easynote-checklist-item]", startIndex) != -1) {
			startIndex = note_content.indexOf("[easynote-checklist-item]", startIndex);
			startIndex += tag_length;
			endIndex = note_content.indexOf("[/easynote-checklist-item]", startIndex);
			display = note_content.substring(startIndex, endIndex);
			
			RemoteViews itemViews = new RemoteViews(context.getPackageName(), R.layout.note_widget_listitem);
			if (display.contains("[easynote-checklist-item-checked]")) {
				int checked_length = "[easynote-checklist-item-checked]".length();
				display = display.substring(checked_length);
				TextView dummyTV = new TextView(context);
				itemViews.setInt(R.id.note_widget_listitem_content, 
						"setPaintFlags", dummyTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			} 
			itemViews.setTextViewText(R.id.note_widget_listitem_content, display);
			views.addView(R.id.note_widget_checklist_layout, itemViews);
		}
	}

	/**
	 * "2" green, "3" blue, "4" violet, "5" white; any other code falls back to yellow.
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
}
