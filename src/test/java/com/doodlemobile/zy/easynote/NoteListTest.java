/*
 * Tests the main note list by calling the adapter's getView directly and reading each row's title,
 * times, background resource and icon visibility. Notes are written straight into the store before
 * the activity starts, with noon timestamps on chosen days, so sort order and the month-day text
 * are predictable. The "first_start" preference controls the sample notes. Left unset, starting
 * the main screen adds two samples; set to false, only the test's notes are listed.
 */
package com.doodlemobile.zy.easynote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

public class NoteListTest extends AppTest {

	private static ListView list(EasyNoteMain a) {
		return a.findViewById(R.id.main_listview);
	}

	private static View row(ListView lv, String title) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row is built fresh with a null convertView and matched by title; a missing
			// title fails the test.
			View v = lv.getAdapter().getView(i, null, lv);
			if (title.equals(text(v, R.id.note_item_title)))
				return v;
		}
		throw new AssertionError("no row " + title);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static boolean shown(View row, int id) {
		// Walks up from the view to the row, so an icon inside a hidden container counts as not
		// shown.
		for (View v = row.findViewById(id); v != row; v = (View) v.getParent())
			if (v.getVisibility() != View.VISIBLE)
				return false;
		return true;
	}

	private static int bg(View row) {
		return shadowOf(row.findViewById(R.id.notePanel).getBackground()).getCreatedFromResId();
	}

	private static List<String> titles(EasyNoteMain a) {
		ListView lv = list(a);
		List<String> t = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			t.add(text(lv.getAdapter().getView(i, null, lv), R.id.note_item_title));
		return t;
	}

	private long at(int month, int day) {
		// Month is 1-based here and converted to Calendar's 0-based month.
		return new GregorianCalendar(2023, month - 1, day, 12, 0).getTimeInMillis();
	}

	private void add(String title, String color, long modified) {
		notes.addNote(title, "text", color, "0", "-1", "" + modified, "" + modified, "0");
	}

	@Test
	public void firstRunAddsSamplesOnceAndRowsShowTheirValues() {
		start(EasyNoteMain.class, intent(EasyNoteMain.class));
		// The first start stores the two samples; the second start below must not add them again,
		// so the count is 2 samples plus the one note.
		assertEquals(2, notes.getNoteCount());
		long remind = System.currentTimeMillis() + 86400000L;
		String id = "" + notes.addNote("Secret", "text", "3", "0", "" + remind, "" + at(3, 7), "" + at(3, 7), "0");
		notes.lockNote(id);
		setPassword("1234");

		ListView lv = list(start(EasyNoteMain.class, intent(EasyNoteMain.class)));
		assertEquals(3, notes.getNoteCount());
		assertEquals(3, lv.getAdapter().getCount());

		View locked = row(lv, "Secret");
		// Modified time is shown as month-day, and the reminder as month-day plus hour and minute.
		// The lock icon shows because the note is locked and a password is set.
		assertEquals("03-07", text(locked, R.id.note_item_modified_time));
		assertEquals(R.drawable.note_item_bg_blue, bg(locked));
		assertTrue(shown(locked, R.id.note_item_locked));
		assertTrue(shown(locked, R.id.note_item_reminder));
		assertEquals(new java.text.SimpleDateFormat("MM-dd HH:mm").format(remind), text(locked, R.id.note_item_reminder_time));
		assertFalse(shown(locked, R.id.note_item_checklist));

		View list = row(lv, str(R.string.example_checklist_title));
		assertEquals(R.drawable.note_item_bg_green, bg(list));
		assertTrue(shown(list, R.id.note_item_checklist));
		assertFalse(shown(list, R.id.note_item_lock_reminder));

		View note = row(lv, str(R.string.example_note_title));
		assertEquals(R.drawable.note_item_bg_yellow, bg(note));
		assertEquals(new java.text.SimpleDateFormat("MM-dd").format(System.currentTimeMillis()), text(note, R.id.note_item_modified_time));
		assertFalse(shown(note, R.id.note_item_checklist));
		assertFalse(shown(note, R.id.note_item_lock_reminder));
	}

	@Test
	public void sortPopupSortsAndTheChoiceIsKept() {
		prefs.edit().putBoolean("first_start", false).commit();
		add("b", "3", at(1, 1));
		add("c", "1", at(1, 2));
		add("a", "2", at(1, 3));
		EasyNoteMain a = start(EasyNoteMain.class, intent(EasyNoteMain.class));
		// The default order is newest modified first: a (day 3), c (day 2), b (day 1).
		assertEquals(List.of("a", "c", "b"), titles(a));

		sortBy(a, R.id.main_sort_title);
		assertEquals(List.of("a", "b", "c"), titles(a));
		// The title sort is saved as 2. The colour sort orders by code, c "1", a "2", b "3", and a
		// new main screen starts with that saved order. The modified-time sort is saved as 0.
		assertEquals(2, prefs.getInt("last_sort", -1));
		sortBy(a, R.id.main_sort_color);
		assertEquals(List.of("c", "a", "b"), titles(a));

		EasyNoteMain b = start(EasyNoteMain.class, intent(EasyNoteMain.class));
		assertEquals(List.of("c", "a", "b"), titles(b));
		sortBy(b, R.id.main_sort_modified_time);
		assertEquals(List.of("a", "c", "b"), titles(b));
		assertEquals(0, prefs.getInt("last_sort", -1));
	}

	private void sortBy(EasyNoteMain a, int item) {
		click(a.findViewById(R.id.main_sort));
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		// The popup must be showing before the click, and choosing an item must dismiss it.
		assertTrue(popup.isShowing());
		click(popup.getContentView().findViewById(item));
		assertFalse(popup.isShowing());
	}

	@Test
	public void colourCodesPickRowBackgrounds() {
		prefs.edit().putBoolean("first_start", false).commit();
		String[] codes = {"1", "2", "3", "4", "5", "9"};
		// Same colour-code mapping as the editor, but code 4 uses the violet row drawable, and the
		// unknown code 9 falls back to yellow.
		int[] bgs = {R.drawable.note_item_bg_yellow, R.drawable.note_item_bg_green, R.drawable.note_item_bg_blue,
				R.drawable.note_item_bg_violet, R.drawable.note_item_bg_white, R.drawable.note_item_bg_yellow};
		for (String c : codes)
			add("n" + c, c, at(1, 1));
		ListView lv = list(start(EasyNoteMain.class, intent(EasyNoteMain.class)));
		for (int i = 0; i < codes.length; i++)
			assertEquals(codes[i], bgs[i], bg(row(lv, "n" + codes[i])));
	}
}
