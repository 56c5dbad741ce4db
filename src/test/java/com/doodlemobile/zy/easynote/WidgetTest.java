/*
 * Robolectric tests of the home-screen widgets through ShadowAppWidgetManager. createWidget makes
 * a widget id with the provider's layout, and getViewFor gives the views the provider last pushed
 * for it, so the assertions read what the widget shows. A note widget is bound by the note id
 * stored under PREF_WIDGET_NOTE_ plus the widget id. The config activity writes that key, and the
 * tests also write it themselves. Such widgets redraw on the broadcast_update_widgets broadcast
 * and after note changes made through notes. The add widget starts the editors, and a locked
 * note's widget opens ViewLockNote for the password.
 */
package com.doodlemobile.zy.easynote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class WidgetTest extends AppTest {
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUpWidgets() {
		// Fetched before each test, as each test runs on a fresh application.
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	private NoteWidgetConfigActivity configure(int widgetId) {
		// The widget id goes in the extra that AppWidgetManager uses, as the home screen passes it
		// when it starts a configure activity.
		Intent i = intent(NoteWidgetConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		return start(NoteWidgetConfigActivity.class, i);
	}

	private View widgetView(int widgetId, int id) {
		return widgets.getViewFor(widgetId).findViewById(id);
	}

	@Test
	public void configurationBindsTheChosenNote() {
		int widgetId = widgets.createWidget(NoteWidgetProvider.class, R.layout.note_widget_layout);
		NoteWidgetConfigActivity empty = configure(widgetId);
		// With no notes stored, the empty view shows and its button starts the editor in
		// add-checklist mode.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.note_widget_config_empty).getVisibility());
		click(empty.findViewById(R.id.note_widget_config_add_checkllist));
		assertEquals("ACTION_ADD_CHECKLIST", next(empty).getStringExtra("ACTION_TYPE"));

		String id = addNote("Shopping", "milk and bread", "3");
		NoteWidgetConfigActivity config = configure(widgetId);
		ListView list = config.findViewById(R.id.noteWidgetListView);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle();

		assertEquals(id, prefs.getString("PREF_WIDGET_NOTE_" + widgetId, null));
		// The result intent echoes the widget id, and the activity finishes.
		assertEquals(widgetId, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(config.isFinishing());
		assertEquals("Shopping", ((TextView) widgetView(widgetId, R.id.note_widget_title_select)).getText().toString());
		assertEquals("milk and bread", ((TextView) widgetView(widgetId, R.id.note_widget_note_view)).getText().toString());
		// Colour "3" is the blue background, matching the blue setting in the settings tests.
		assertEquals(R.drawable.note_item_bg_blue_unpressed,
				shadowOf(((android.widget.ImageView) widgetView(widgetId, R.id.note_widget_bg)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void widgetsRefreshOnBroadcast() {
		int widgetId = widgets.createWidget(NoteWidgetProvider.class, R.layout.note_widget_layout);
		// The leading + makes eggs a ticked item, which is shown struck through with the +
		// dropped.
		String id = addNote("List", checklist("+eggs", "milk"), "2");
		prefs.edit().putString("PREF_WIDGET_NOTE_" + widgetId, id).commit();
		// Only the stored key was changed, so the broadcast is what makes the provider redraw this
		// widget.
		app.sendBroadcast(new Intent("broadcast_update_widgets"));
		idle();
		ViewGroup items = (ViewGroup) widgetView(widgetId, R.id.note_widget_checklist_layout);
		assertEquals(View.VISIBLE, items.getVisibility());
		assertEquals(View.GONE, widgetView(widgetId, R.id.note_widget_note_view).getVisibility());
		TextView done = (TextView) items.getChildAt(0), open = (TextView) items.getChildAt(1);
		assertEquals("eggs", done.getText().toString());
		assertTrue((done.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("milk", open.getText().toString());
		assertEquals(0, open.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

		// a locked note, and the start-up lock, cover the widget while a password is set
		notes.lockNote(id);
		// Note changes made through notes redraw the widget after idle() alone; this lock without
		// a password leaves the checklist showing.
		idle();
		assertEquals(View.VISIBLE, items.getVisibility());
		setPassword("pw");
		// The second lock, now with a password set, is what puts up the locked layout.
		notes.lockNote(id);
		idle();
		assertEquals(View.VISIBLE, widgetView(widgetId, R.id.note_widget_locked_layout).getVisibility());
		assertEquals(View.GONE, widgetView(widgetId, R.id.note_widget_checklist_layout).getVisibility());
		notes.unlockNote(id);
		idle();
		assertEquals(View.GONE, widgetView(widgetId, R.id.note_widget_locked_layout).getVisibility());
		// Changing this flag alone needs the broadcast; afterwards the widget is covered even
		// though the note is unlocked.
		prefs.edit().putBoolean("use_password_app", true).commit();
		app.sendBroadcast(new Intent("broadcast_update_widgets"));
		idle();
		assertEquals(View.VISIBLE, widgetView(widgetId, R.id.note_widget_locked_layout).getVisibility());

		// A deleted note leaves the widget bound and showing the deleted text in the note view.
		notes.deleteNote(id);
		idle();
		assertEquals(str(R.string.text_note_deleted),
				((TextView) widgetView(widgetId, R.id.note_widget_note_view)).getText().toString());
		assertEquals(View.VISIBLE, widgetView(widgetId, R.id.note_widget_note_view).getVisibility());
	}

	@Test
	public void addWidgetButtonsStartANewNoteAndChecklist() {
		int widgetId = widgets.createWidget(AddWidgetProvider.class, R.layout.add_widget_layout);
		widgetView(widgetId, R.id.add_widget_note).performClick();
		// Widget clicks start activities from the application, so the intent is taken from the
		// application's shadow, not from an activity.
		Intent note = shadowOf(app).getNextStartedActivity();
		assertEquals(EditNote.class.getName(), target(note));
		assertEquals("ACTION_ADD", note.getStringExtra("ACTION_TYPE"));
		widgetView(widgetId, R.id.add_widget_checklist).performClick();
		Intent checklist = shadowOf(app).getNextStartedActivity();
		assertEquals(EditChecklistActivity.class.getName(), target(checklist));
		assertEquals("ACTION_ADD_CHECKLIST", checklist.getStringExtra("ACTION_TYPE"));
		EditChecklistActivity editor = start(EditChecklistActivity.class, checklist);
		// In add-checklist mode the checklist editor shows its add bar.
		assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_checklist_addbar).getVisibility());
	}

	@Test
	public void lockedNoteFromTheWidgetAsksForThePassword() {
		int widgetId = widgets.createWidget(NoteWidgetProvider.class, R.layout.note_widget_layout);
		String id = addNote("Secret", "pin 4321", "1");
		setPassword("pw");
		notes.lockNote(id);
		prefs.edit().putString("PREF_WIDGET_NOTE_" + widgetId, id).commit();
		app.sendBroadcast(new Intent("broadcast_update_widgets"));
		idle();
		widgetView(widgetId, R.id.note_widget_locked_layout).performClick();
		Intent lock = shadowOf(app).getNextStartedActivity();
		assertEquals(ViewLockNote.class.getName(), target(lock));

		ViewLockNote dialog = start(ViewLockNote.class, lock);
		TextView field = dialog.findViewById(R.id.verify_password_edit);
		field.setText("nope");
		// A wrong password sets the error on the field and starts nothing.
		click(dialog.findViewById(R.id.verify_password_ok));
		assertEquals(str(R.string.toast_wrong_password), field.getError().toString());
		assertNull(next(dialog));
		field.setText("pw");
		// Both the key-down and the key-up of Enter are sent, and the check below allows exactly
		// one open, so the dialog must act on only one of them.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		idle();
		Intent open = next(dialog);
		assertEquals(EditNote.class.getName(), target(open));
		assertEquals(id, open.getStringExtra("note_id"));
		assertNull(next(dialog)); // one Enter press opens it once
		assertTrue(dialog.isFinishing());

		notes.deleteNote(id);
		// Reopening the same lock intent after the note is deleted shows the deleted toast and
		// finishes at once.
		ViewLockNote gone = start(ViewLockNote.class, lock);
		assertEquals(str(R.string.toast_note_deleted), toast());
		assertTrue(gone.isFinishing());
	}
}
