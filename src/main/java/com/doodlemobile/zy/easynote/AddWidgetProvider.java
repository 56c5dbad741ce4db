/*
 * Home-screen widget with two buttons, one opening EditNote to add a note and one opening
 * EditChecklistActivity to add a checklist, plus a Flurry event logged in onEnabled. onEnabled
 * runs when the first instance of this widget is placed. onUpdate rebuilds the button intents for
 * every widget id it is given.
 */
package com.doodlemobile.zy.easynote;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.flurry.android.FlurryAgent;

public class AddWidgetProvider extends AppWidgetProvider {

	@Override
	public void onEnabled(Context context) { 
		super.onEnabled(context);
		// The session is opened and closed around the single event, so nothing stays open once the
		// callback returns.
		FlurryAgent.onStartSession(context, Const.FLURRY_KEY);
		FlurryAgent.logEvent("add_add_widget");
		FlurryAgent.onEndSession(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
		final int N = appWidgetIds.length;

        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.add_widget_layout);
            Intent newIntentNote = new Intent(context, EditNote.class);
          	newIntentNote.putExtra(Const.ACTION_TYPE, Const.ACTION_ADD_NOTE);
          	newIntentNote.putExtra(Const.EXTRA_INTENT_FROM, Const.ADD_NOTE_WIDGET);
        	// The widget id is the request code, so each widget instance gets its own
        	// PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of an existing one instead of
        	// keeping old ones.
        	PendingIntent addPendingNote = PendingIntent.getActivity(context, appWidgetId, 
        			newIntentNote, PendingIntent.FLAG_UPDATE_CURRENT);
        	views.setOnClickPendingIntent(R.id.add_widget_note, addPendingNote);
        	
            Intent newIntentChecklist = new Intent(context, EditChecklistActivity.class);
            newIntentChecklist.putExtra(Const.ACTION_TYPE, Const.ACTION_ADD_CHECKLIST);
            // This uses the same request code as the note intent, but the different target
            // activity keeps the two PendingIntents apart.
            PendingIntent addPendingChecklist = PendingIntent.getActivity(context, 
            		appWidgetId, newIntentChecklist, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.add_widget_checklist, addPendingChecklist);

        	appWidgetManager.updateAppWidget(appWidgetId, views);
        }
	}
}
