/*
 * Drives EditChecklistActivity through adding, toggling, deleting, editing and clearing items,
 * then checks what is saved when the activity pauses. Helpers open the editor in add or view mode,
 * type and add an item, tap a row, and read rows straight from the list adapter. Other tests cover
 * colour, sharing, deleting and locking, and check the stored markup as the reminder dialog reads
 * it back.
 */
package com.doodlemobile.zy.easynote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.doodlemobile.zy.helper.TimeHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ChecklistTest extends AppTest {

	private ActivityController<EditChecklistActivity> open(String id) {
		Intent i = intent(EditChecklistActivity.class);
		// Without an id the editor starts a new checklist; with an id it shows that note in view
		// mode.
		if (id == null)
			i.putExtra("ACTION_TYPE", "ACTION_ADD_CHECKLIST");
		else
			i.putExtra("ACTION_TYPE", "ACTION_VIEW_CHECKLIST").putExtra("note_id", id);
		ActivityController<EditChecklistActivity> c = Robolectric.buildActivity(EditChecklistActivity.class, i).setup();
		idle();
		return c;
	}

	private static void add(Activity a, String item) {
		((EditText) a.findViewById(R.id.edit_checklist_add_edit)).setText(item);
		click(a.findViewById(R.id.edit_checklist_add_btn));
	}

	private static View row(Activity a, int pos) {
		ListView lv = a.findViewById(R.id.edit_checklist_listview);
		return lv.getAdapter().getView(pos, null, lv);
	}

	private static String item(Activity a, int pos) {
		return ((TextView) row(a, pos).findViewById(R.id.edit_checklist_item_content)).getText().toString();
	}

	private static int count(Activity a) {
		return ((ListView) a.findViewById(R.id.edit_checklist_listview)).getAdapter().getCount();
	}

	private static void tap(Activity a, int pos) {
		ListView lv = a.findViewById(R.id.edit_checklist_listview);
		// A tap on a row toggles that item between done and not done.
		lv.performItemClick(row(a, pos), pos, pos);
		idle();
	}


	@Test
	public void itemsAreAddedToggledDeletedAndSavedOnLeaving() {
		ActivityController<EditChecklistActivity> c = open(null);
		EditChecklistActivity a = c.get();
		add(a, "a");
		EditText field = a.findViewById(R.id.edit_checklist_add_edit);
		field.setText("b");
		// Enter on the field adds the text just as the add button does, and an empty field adds
		// nothing, which leaves three items.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		add(a, "");
		add(a, "c");
		assertEquals(3, count(a));
		// New items go on top, so the order is c, b, a.
		assertEquals("c", item(a, 0));
		assertEquals("b", item(a, 1));
		assertEquals("a", item(a, 2));

		tap(a, 1);
		TextView b = row(a, 1).findViewById(R.id.edit_checklist_item_content);
		assertTrue((b.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		// A done item is struck through and drawn in #666666 grey, and tapping it again removes
		// the strike-through.
		assertEquals(Color.parseColor("#666666"), b.getCurrentTextColor());
		tap(a, 1);
		b = row(a, 1).findViewById(R.id.edit_checklist_item_content);
		assertEquals(0, b.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
		tap(a, 2);

		click(row(a, 0).findViewById(R.id.edit_checklist_item_delete));
		assertEquals(2, count(a));
		assertEquals("b", item(a, 0));

		// The default title carries the time as HH:mm. It is read both before and after the pause
		// because the minute may change in between.
		String before = "Checklist " + TimeHelper.getCurrTime("HH:mm");
		c.pause();
		String after = "Checklist " + TimeHelper.getCurrTime("HH:mm");
		Note n = notes.getNote(newestId());
		assertTrue(n.mTitle, n.mTitle.equals(before) || n.mTitle.equals(after));
		// Pausing saves the list in displayed order, with the done item a written as +a.
		assertEquals(checklist("b", "+a"), n.mContent);
	}

	@Test
	public void longPressEditsAnItemThroughPromptDialog() {
		String id = addNote("L", checklist("milk", "eggs"), "1");
		ActivityController<EditChecklistActivity> c = open(id);
		EditChecklistActivity a = c.get();
		ListView lv = a.findViewById(R.id.edit_checklist_listview);
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(a, 1), 1, 1);
		assertNull(next(a));

		// Before this click a long press starts nothing; after it, a long press opens PromptDialog
		// with the item's text.
		click(a.findViewById(R.id.edit_checklist_finish_edit));
		((EditText) a.findViewById(R.id.edit_checklist_add_edit)).setText("bread"); // not yet added
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(a, 1), 1, 1);
		// Pausing here, as leaving for the dialog would, adds the pending text bread on top, so
		// eggs moves to position 2 and the edit result still lands on it.
		c.pause();
		Intent edit = next(a);
		assertEquals(PromptDialog.class.getName(), target(edit));
		PromptDialog p = start(PromptDialog.class, edit);
		EditText field = p.findViewById(R.id.prompt_dialog_edit);
		assertEquals("eggs", field.getText().toString());
		field.setText("6 eggs");
		click(p.findViewById(R.id.prompt_dialog_ok));
		shadowOf(a).receiveResult(edit, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		c.resume();
		assertEquals("6 eggs", item(a, 2));
		assertEquals("milk", item(a, 1));

		click(a.findViewById(R.id.edit_checklist_finish_edit));
		// The finish-edit button saves the list as bread, milk, then the edited eggs.
		assertEquals(checklist("bread", "milk", "6 eggs"), notes.getNoteContent(id));
	}

	@Test
	public void clearCompletedAsksThenRemovesDoneItems() {
		String id = addNote("C", checklist("+a", "b", "+c"), "1");
		ActivityController<EditChecklistActivity> c = open(id);
		shadowOf(c.get()).clickMenuItem(R.id.edit_checklist_clear_finished);
		// The menu item only asks; nothing is removed until the dialog is confirmed, after which
		// the two done items are gone.
		assertEquals(3, count(c.get()));
		confirm();
		assertEquals(1, count(c.get()));
		assertEquals("b", item(c.get(), 0));
		c.pause();
		assertEquals(checklist("b"), notes.getNoteContent(id));
	}

	@Test
	public void colourShareAndDelete() {
		String id = addNote("Shop", checklist("a", "+b"), "1");
		ActivityController<EditChecklistActivity> c = open(id);
		EditChecklistActivity a = c.get();
		click(a.findViewById(R.id.edit_toolbar_color));
		click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.select_color_purple));
		// Purple swaps the editing area's background, and after a pause the note's colour is
		// stored as "4".
		assertEquals(R.drawable.edit_note_purple, shadowOf(a.findViewById(R.id.edit_area).getBackground()).getCreatedFromResId());
		c.pause().resume();
		assertEquals("4", notes.getNoteColor(id));

		click(a.findViewById(R.id.edit_toolbar_share));
		// Share starts a chooser whose EXTRA_INTENT holds the ACTION_SEND intent.
		Intent send = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Items are numbered from 1, one per line, with no mark for done ones, and the title
		// becomes the subject.
		assertEquals("1. a\n2. b\n", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Shop", send.getStringExtra(Intent.EXTRA_SUBJECT));

		// Deleting a stored checklist asks first, then finishes the editor and removes the note.
		click(a.findViewById(R.id.edit_toolbar_delete));
		confirm();
		assertTrue(a.isFinishing());
		c.pause();
		assertFalse(notes.hasNoteById(id));
	}

	@Test
	public void emptyNewChecklistCannotBeSharedAndIsDiscarded() {
		ActivityController<EditChecklistActivity> c = open(null);
		EditChecklistActivity a = c.get();
		int before = notes.getNoteCount();
		click(a.findViewById(R.id.edit_toolbar_share));
		// Share on an empty list shows a toast and starts nothing.
		assertEquals(str(R.string.toast_checklist_empty), toast());
		assertNull(next(a));
		add(a, "x");
		click(a.findViewById(R.id.edit_toolbar_delete));
		// With an unsaved item, delete asks whether to discard changes, and after confirming, no
		// note is saved on pause.
		assertEquals(str(R.string.dialog_message_discard_change),
				shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		assertTrue(a.isFinishing());
		c.pause();
		assertEquals(before, notes.getNoteCount());
	}

	@Test
	public void storedFormatIsReadBackByEditorAndReminder() {
		ActivityController<EditChecklistActivity> c = open(null);
		add(c.get(), "todo");
		add(c.get(), "done");
		// Position 0 holds done, the item added last, so this tap puts the checked marker on it.
		tap(c.get(), 0);
		c.pause();
		String id = newestId();
		// This is the exact stored markup: items in list order, each between item tags, with the
		// checked marker before the text of a done item.
		assertEquals("[easynote-checklist][easynote-checklist-item][easynote-checklist-item-checked]done"
				+ "[/easynote-checklist-item][easynote-checklist-item]todo[/easynote-checklist-item][/easynote-checklist]",
				notes.getNoteContent(id));

		EditChecklistActivity a = open(id).get();
		assertEquals(2, count(a));
		assertEquals("done", item(a, 0));
		assertTrue((((TextView) row(a, 0).findViewById(R.id.edit_checklist_item_content)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("todo", item(a, 1));
		assertEquals(0, ((TextView) row(a, 1).findViewById(R.id.edit_checklist_item_content)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

		NoteReminderDialog r = start(NoteReminderDialog.class, intent(NoteReminderDialog.class).putExtra("note_id", id));
		// For a checklist the reminder dialog hides the plain content and shows the items in a
		// list with the same done styling.
		assertEquals(View.GONE, r.findViewById(R.id.note_reminder_content).getVisibility());
		ListView lv = r.findViewById(R.id.note_reminder_listview);
		assertEquals(2, lv.getAdapter().getCount());
		TextView done = lv.getAdapter().getView(0, null, lv).findViewById(R.id.checklist_item_content);
		TextView todo = lv.getAdapter().getView(1, null, lv).findViewById(R.id.checklist_item_content);
		assertEquals("done", done.getText().toString());
		assertTrue((done.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("todo", todo.getText().toString());
		assertEquals(0, todo.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
		// The detail button opens the editor in view mode for this note.
		click(r.findViewById(R.id.noteReminderDialogDetail));
		Intent open = next(r);
		assertEquals(EditChecklistActivity.class.getName(), target(open));
		assertEquals("ACTION_VIEW_CHECKLIST", open.getStringExtra("ACTION_TYPE"));
		assertEquals(id, open.getStringExtra("note_id"));
	}

	@Test
	public void lockWithoutPasswordAsksToSetOneThenLocks() {
		String id = addNote("L", checklist("a"), "1");
		ActivityController<EditChecklistActivity> c = open(id);
		click(c.get().findViewById(R.id.edit_toolbar_lock));
		// Locking with no password set first opens SetPasswordActivity in SET_NEW_PASSWORD mode.
		Intent set = next(c.get());
		assertEquals(SetPasswordActivity.class.getName(), target(set));
		assertEquals("SET_NEW_PASSWORD", set.getStringExtra("ACTION_TYPE"));
		setPassword("1234");
		// setPassword stores a password as that screen would before it returns RESULT_OK, and the
		// pause then saves the note as locked.
		shadowOf(c.get()).receiveResult(set, Activity.RESULT_OK, null);
		c.pause();
		assertTrue(notes.isLocked(id));
	}
}
