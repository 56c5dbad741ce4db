/*
 * Drives the EditNote editor under Robolectric and checks the note store through the shared notes
 * helper. Each test builds the screen from an intent, either captured from the main list's add
 * popup or built directly to view a stored note. It then types, clicks or sends touch events and
 * inspects views and the store. Stored changes are checked after pause, so tests set text before
 * calling pause. On toolbar buttons a background drawable level of 4 marks the active state, such
 * as edit mode or locked, and 3 marks the inactive one.
 */
package com.doodlemobile.zy.easynote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class EditNoteTest extends AppTest {

	/**
	 * setup() takes the activity through create, start and resume, and idle runs before returning,
	 * so tests only touch a fully started screen.
	 */
	private ActivityController<EditNote> open(Intent i) {
		ActivityController<EditNote> c = Robolectric.buildActivity(EditNote.class, i).setup();
		idle();
		return c;
	}

	/** The intent EasyNoteMain's add popup starts. */
	private Intent addIntent() {
		// Follows the real UI path: the add button, then the popup's add-note item. The returned
		// intent therefore carries exactly the extras EasyNoteMain puts on it, not ones the test
		// makes up.
		EasyNoteMain main = start(EasyNoteMain.class, intent(EasyNoteMain.class));
		click(main.findViewById(R.id.main_add));
		click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.add_popup_window_add_note));
		return next(main);
	}

	private Intent viewIntent(String id) {
		// Opens an existing note read-only; id is the string form of the row id that addNote
		// returns.
		return intent(EditNote.class).putExtra("note_id", id).putExtra("ACTION_TYPE", "ACTION_VIEW");
	}


	private static EditText text(Activity a, int id) {
		return a.findViewById(id);
	}

	private static int bg(Activity a, int id) {
		// Gives the resource id the background was created from, so backgrounds are compared
		// against R.drawable constants instead of pixels.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static int level(Activity a, int id) {
		// The background drawable's level, which these tests read as a button's on/off state.
		return a.findViewById(id).getBackground().getLevel();
	}

	@Test
	public void newNoteIsSavedOnLeaving() {
		Intent i = addIntent();
		assertEquals(EditNote.class.getName(), target(i));
		ActivityController<EditNote> c = open(i);
		text(c.get(), R.id.edit_note_title).setText("Shop");
		text(c.get(), R.id.edit_note_content).setText("milk\neggs");
		// Read after typing but before pause, so the assertion below shows that pausing is what
		// adds exactly one note.
		int count = notes.getNoteCount();
		c.pause();
		assertEquals(count + 1, notes.getNoteCount());
		Note n = notes.getNote(newestId());
		assertEquals("Shop", n.mTitle);
		assertEquals("milk\neggs", n.mContent);
	}

	@Test
	public void emptyNewNoteIsNotStored() {
		ActivityController<EditNote> c = open(addIntent());
		EditNote a = c.get();
		int count = notes.getNoteCount();
		// With both fields empty, Save and Share only show toasts. The null from next shows that
		// no share chooser was started.
		click(a.findViewById(R.id.edit_note_save));
		assertEquals(str(R.string.toast_add_note_empty), toast());
		click(a.findViewById(R.id.edit_toolbar_share));
		assertEquals(str(R.string.toast_note_empty), toast());
		assertNull(next(a));

		// A typed but unsaved draft is discarded: confirming delete finishes the screen, and the
		// later pause must leave the count unchanged.
		text(a, R.id.edit_note_content).setText("draft");
		click(a.findViewById(R.id.edit_toolbar_delete));
		confirm();
		assertTrue(a.isFinishing());
		c.pause();
		assertEquals(count, notes.getNoteCount());
	}

	@Test
	public void blankTitleIsTakenFromTheText() {
		// Each pair is the body text and the title expected when the title is blank. Only the
		// first line is used. The 30-character run is cut to its first 25 characters. Longer text
		// is cut back to a word boundary, so "…eggs tomorrow morning" keeps only "Buy milk and
		// eggs". Sixteen one-letter words stop after eight.
		String[][] cases = {
				{"Buy milk and eggs tomorrow morning", "Buy milk and eggs"},
				{"Call Bob\nabout the car", "Call Bob"},
				{"abcdefghijklmnopqrstuvwxyz0123", "abcdefghijklmnopqrstuvwxy"},
				{"abcdefghijklmn opqrst uvwxyz", "abcdefghijklmn opqrst"},
				{"a b c d e f g h i j k l m n o p", "a b c d e f g h"}};
		for (String[] t : cases) {
			// Each case opens a fresh ACTION_ADD editor; two spaces count as a blank title, and
			// pause stores the note that newestId then finds.
			ActivityController<EditNote> c = open(intent(EditNote.class).putExtra("ACTION_TYPE", "ACTION_ADD"));
			text(c.get(), R.id.edit_note_title).setText("  ");
			text(c.get(), R.id.edit_note_content).setText(t[0]);
			c.pause();
			Note n = notes.getNote(newestId());
			assertEquals(t[1], n.mTitle);
			assertEquals(t[0], n.mContent);
		}
	}

	@Test
	public void viewModeSwitchesToEditModeBySaveButtonOrDoubleTap() {
		String id = addNote("T", "hello", "1");
		EditNote a = open(viewIntent(id)).get();
		View content = a.findViewById(R.id.edit_note_content);
		// Not focusable means the content is in read-only view mode.
		assertFalse(content.isFocusable());
		click(a.findViewById(R.id.edit_note_save));
		assertTrue(content.isFocusable());
		assertEquals(4, level(a, R.id.edit_note_save));
		text(a, R.id.edit_note_content).setText("hello world");
		click(a.findViewById(R.id.edit_note_save));
		assertEquals("hello world", notes.getNote(id).mContent); // Save writes at once
		assertFalse(content.isFocusable());
		assertEquals(3, level(a, R.id.edit_note_save));

		// Times are set relative to uptimeMillis so the gesture detector sees real intervals. A
		// single tap (down, then up 20 ms later) keeps view mode. A second down 120 ms after the
		// first counts as a double tap and enters edit mode.
		long t = SystemClock.uptimeMillis();
		content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		content.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 10, 0));
		assertFalse(content.isFocusable());
		content.dispatchTouchEvent(MotionEvent.obtain(t + 120, t + 120, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(content.isFocusable());
		assertEquals(4, level(a, R.id.edit_note_save));
	}

	@Test
	public void colourShareAndDelete() {
		String id = addNote("Trip", "pack bags", "1");
		ActivityController<EditNote> c = open(viewIntent(id));
		EditNote a = c.get();
		click(a.findViewById(R.id.edit_toolbar_color));
		// The blue background shows at once, but the colour code "3" is checked only after a
		// pause/resume cycle.
		click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.select_color_blue));
		assertEquals(R.drawable.edit_note_blue, bg(a, R.id.edit_layout));
		c.pause().resume();
		assertEquals("3", notes.getNoteColor(id));

		// Share wraps an ACTION_SEND intent in a chooser, with the note body as EXTRA_TEXT and the
		// title as EXTRA_SUBJECT.
		click(a.findViewById(R.id.edit_toolbar_share));
		Intent chooser = next(a);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("pack bags", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Trip", send.getStringExtra(Intent.EXTRA_SUBJECT));

		// Deleting a stored note reports RESULT_OK to the caller, and the row is gone once the
		// screen pauses.
		click(a.findViewById(R.id.edit_toolbar_delete));
		confirm();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		c.pause();
		assertFalse(notes.hasNoteById(id));
	}

	@Test
	public void lockWithoutPasswordAsksToSetOneThenLocks() {
		String id = addNote("Secret", "pin", "1");
		ActivityController<EditNote> c = open(viewIntent(id));
		// With no app password, lock first starts SetPasswordActivity. The test stores a password
		// itself and feeds RESULT_OK back, after which the button shows locked and pause stores
		// the lock.
		click(c.get().findViewById(R.id.edit_toolbar_lock));
		Intent set = next(c.get());
		assertEquals(SetPasswordActivity.class.getName(), target(set));
		assertEquals("SET_NEW_PASSWORD", set.getStringExtra("ACTION_TYPE"));
		setPassword("1234");
		shadowOf(c.get()).receiveResult(set, Activity.RESULT_OK, null);
		assertEquals(4, level(c.get(), R.id.edit_toolbar_lock));
		c.pause();
		assertTrue(notes.isLocked(id));
	}

	@Test
	public void lockWithPasswordToggles() {
		setPassword("1234");
		String id = addNote("Secret", "pin", "1");
		notes.lockNote(id);
		ActivityController<EditNote> c = open(viewIntent(id));
		assertEquals(4, level(c.get(), R.id.edit_toolbar_lock));
		click(c.get().findViewById(R.id.edit_toolbar_lock));
		// Unlocking changes only the button at first. The store stays locked until the pause
		// below, and a second click locks it again.
		assertEquals(3, level(c.get(), R.id.edit_toolbar_lock));
		assertTrue(notes.isLocked(id));
		c.pause().resume();
		assertFalse(notes.isLocked(id));
		click(c.get().findViewById(R.id.edit_toolbar_lock));
		c.pause();
		assertTrue(notes.isLocked(id));
	}

	@Test
	public void colourCodesPickTheEditorBackgrounds() {
		// Codes 1 to 5 pick yellow, green, blue, purple and white in both the note and checklist
		// editors. An unknown code such as 9 falls back to yellow.
		String[] codes = {"1", "2", "3", "4", "5", "9"};
		int[] res = {R.drawable.edit_note_yellow, R.drawable.edit_note_green, R.drawable.edit_note_blue,
				R.drawable.edit_note_purple, R.drawable.edit_note_white, R.drawable.edit_note_yellow};
		for (int k = 0; k < codes.length; k++) {
			assertEquals(codes[k], res[k], bg(open(viewIntent(addNote("c", "x", codes[k]))).get(), R.id.edit_layout));
			Intent list = intent(EditChecklistActivity.class).putExtra("ACTION_TYPE", "ACTION_VIEW_CHECKLIST")
					.putExtra("note_id", addNote("c", checklist("x"), codes[k]));
			assertEquals(codes[k], res[k], bg(start(EditChecklistActivity.class, list), R.id.edit_area));
		}
	}

	@Test
	public void linedTextMadeInCodeDraws() {
		// A NoteEditText created in code rather than inflated from a layout must lay out and draw
		// into a bitmap without throwing; no other result is checked.
		NoteEditText t = new NoteEditText(app);
		t.layout(0, 0, 200, 100);
		t.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
	}
}
