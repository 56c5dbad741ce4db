/*
 * Tests how the main list opens notes and handles its long-press menu, with locked notes going
 * through VerifyPasswordDialog first. Each test seeds a plain note, a checklist and a locked note,
 * with samples off. It then starts the main screen through main(), which pos, row, open and
 * longPress rely on. Dialogs are answered by starting them from the captured intent, typing,
 * clicking OK and handing any RESULT_OK back to the list through receiveResult, as a real return
 * would.
 */
package com.doodlemobile.zy.easynote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

public class OpenNoteTest extends AppTest {
	/**
	 * Item ids the list's context menu handles, passed as RoboMenuItem ids.
	 */
	private static final int DELETE = 1, RENAME = 2;
	private EasyNoteMain main;
	private String note, list, secret;

	@Before
	public void addNotes() {
		prefs.edit().putBoolean("first_start", false).commit();
		note = addNote("Note", "text", "1");
		list = addNote("List", checklist("a"), "2");
		secret = addNote("Secret", "hidden", "3");
		notes.lockNote(secret);
	}

	private EasyNoteMain main() {
		return main = start(EasyNoteMain.class, intent(EasyNoteMain.class));
	}

	private int pos(String title) {
		ListView lv = main.findViewById(R.id.main_listview);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (title.equals(((TextView) row(i).findViewById(R.id.note_item_title)).getText().toString()))
				return i;
		throw new AssertionError("no row " + title);
	}

	private View row(int i) {
		ListView lv = main.findViewById(R.id.main_listview);
		return lv.getAdapter().getView(i, null, lv);
	}

	private Intent open(String title) {
		ListView lv = main.findViewById(R.id.main_listview);
		int i = pos(title);
		lv.performItemClick(row(i), i, lv.getAdapter().getItemId(i));
		idle();
		return next(main);
	}

	private Intent longPress(String title, int action) {
		int i = pos(title);
		View row = row(i);
		// Calls onContextItemSelected directly, with a menu info giving the row and position, in
		// place of a real long press. The result is the intent started, or null when the action
		// only shows a dialog.
		main.onContextItemSelected(new RoboMenuItem(action) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(row, i, i);
			}
		});
		idle();
		return next(main);
	}

	/** Starts the activity from the intent, types into the field, clicks OK and hands any result back to the list. */
	private Activity answer(Intent request, Class<? extends Activity> c, int field, int ok, String text) {
		Activity a = start(c, request);
		((EditText) a.findViewById(field)).setText(text);
		click(a.findViewById(ok));
		// Only RESULT_OK is handed back, so a wrong password or a refused prompt leaves the list
		// with nothing to act on.
		if (shadowOf(a).getResultCode() == Activity.RESULT_OK)
			shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		idle();
		return a;
	}

	private Activity password(Intent request, String pw) {
		assertEquals(VerifyPasswordDialog.class.getName(), target(request));
		return answer(request, VerifyPasswordDialog.class, R.id.verify_password_edit, R.id.verify_password_ok, pw);
	}

	private void assertOpens(Intent i, Class<?> c, String action, String id) {
		assertEquals(c.getName(), target(i));
		assertEquals(action, i.getStringExtra("ACTION_TYPE"));
		assertEquals(id, i.getStringExtra("note_id"));
	}

	@Test
	public void itemClickOpensNoteChecklistOrAsksPasswordForLockedNote() {
		setPassword("1234");
		main();
		assertOpens(open("Note"), EditNote.class, "ACTION_VIEW", note);
		assertOpens(open("List"), EditChecklistActivity.class, "ACTION_VIEW_CHECKLIST", list);

		// The same verify request is answered twice: a wrong password puts an error on the field,
		// returns no result and opens nothing; the right one finishes the dialog and the list then
		// opens the note.
		Intent verify = open("Secret");
		Activity wrong = password(verify, "999");
		assertFalse(wrong.isFinishing());
		assertEquals(str(R.string.toast_wrong_password), ((EditText) wrong.findViewById(R.id.verify_password_edit)).getError().toString());
		assertNull(shadowOf(wrong).getResultIntent());
		assertNull(next(main));

		Activity right = password(verify, "1234");
		assertTrue(right.isFinishing());
		assertOpens(next(main), EditNote.class, "ACTION_VIEW", secret);
	}

	private void rename(Intent request, String old, String text) {
		assertEquals(PromptDialog.class.getName(), target(request));
		assertEquals(old, request.getStringExtra("prompt_origin_message"));
		answer(request, PromptDialog.class, R.id.prompt_dialog_edit, R.id.prompt_dialog_ok, text);
	}

	@Test
	public void renameFromLongPressMenu() {
		setPassword("1234");
		main();
		rename(longPress("Note", RENAME), "Note", "Renamed");
		assertEquals("Renamed", notes.getNoteTitle(note));
		// An empty new title is ignored and the old title stays.
		rename(longPress("Renamed", RENAME), "Renamed", "");
		assertEquals("Renamed", notes.getNoteTitle(note));

		// A locked note asks for the password first; only then does the rename prompt start,
		// showing the old title.
		password(longPress("Secret", RENAME), "1234");
		rename(next(main), "Secret", "Open");
		assertEquals("Open", notes.getNoteTitle(secret));
	}

	@Test
	public void deleteFromLongPressMenuAfterConfirming() {
		setPassword("1234");
		main();
		// Deleting an unlocked note starts no activity; it shows a confirm dialog, and the note
		// stays until confirm.
		assertNull(longPress("Note", DELETE));
		assertTrue(notes.hasNoteById(note));
		confirm();
		assertFalse(notes.hasNoteById(note));

		Intent verify = longPress("Secret", DELETE);
		// For a locked note no confirm dialog appears until the password is verified.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		password(verify, "1234");
		assertTrue(notes.hasNoteById(secret));
		confirm();
		assertFalse(notes.hasNoteById(secret));
	}

	@Test
	public void lockRuleNeedsLockedNoteAndPassword() {
		// No password is set here, so the lock flag is ignored: no lock icon, the note opens
		// directly and rename goes straight to the prompt.
		main();
		View row = row(pos("Secret"));
		assertEquals(View.GONE, row.findViewById(R.id.note_item_locked).getVisibility());
		assertOpens(open("Secret"), EditNote.class, "ACTION_VIEW", secret);
		assertEquals(PromptDialog.class.getName(), target(longPress("Secret", RENAME)));
	}
}
