/*
 * Tests the settings screen as it is reached through the main list's more popup. Each test checks
 * that a choice is written to shared preferences, that the row's right-hand image level shows it,
 * and that other screens take it up: the colour of new notes, the background MyBackground draws,
 * and the modified-time format. The rate and about rows are checked too. settings() stores the
 * started EasyNoteMain in main, which newNote and the background test reuse, so each test must
 * call settings() first.
 */
package com.doodlemobile.zy.easynote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingsTest extends AppTest {
	/**
	 * Set only by settings(); null until then.
	 */
	private EasyNoteMain main;

	/** Settings as the main list's more popup starts it. */
	private SettingsActivity settings() {
		main = start(EasyNoteMain.class, intent(EasyNoteMain.class));
		click(main.findViewById(R.id.main_more));
		click(popup(R.id.main_more_settings));
		Intent i = next(main);
		assertEquals(SettingsActivity.class.getName(), target(i));
		return start(SettingsActivity.class, i);
	}

	private View popup(int id) {
		// Reads the most recently shown popup, so it must be called right after the click that
		// opened the popup being tested.
		return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
	}

	private static int level(SettingsActivity s, int row) {
		// The row's state is its image's drawable level: Const checkbox levels for the clock row,
		// and the stored background_level for the background row.
		return s.findViewById(row).findViewById(R.id.settings_item_right_img).getBackground().getLevel();
	}

	/** A new note from the main list's add popup, still open. */
	private ActivityController<EditNote> newNote() {
		click(main.findViewById(R.id.main_add));
		click(popup(R.id.add_popup_window_add_note));
		// The controller is returned, not the activity, so the caller can pause the editor;
		// pausing is what stores the typed note, which searchNote then finds.
		ActivityController<EditNote> c = Robolectric.buildActivity(EditNote.class, next(main)).setup();
		idle();
		return c;
	}

	@Test
	public void defaultColourIsStoredAndTakenByNewNotes() {
		SettingsActivity s = settings();
		assertEquals("2", prefs.getString("default_color", null)); // green, as new notes take it
		click(s.findViewById(R.id.setting_default_color_layout));
		click(popup(R.id.select_color_blue));
		assertEquals("3", prefs.getString("default_color", null));
		// Picking a colour also closes the popup.
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());

		ActivityController<EditNote> c = newNote();
		((EditText) c.get().findViewById(R.id.edit_note_content)).setText("blue note");
		c.pause();
		Cursor cur = notes.searchNote("blue note", null);
		assertTrue(cur.moveToFirst());
		assertEquals("3", cur.getString(cur.getColumnIndex("color")));
	}

	@Test
	public void backgroundChoiceIsDrawnBehindTheScreens() {
		SettingsActivity s = settings();
		// Each row holds the popup item, the level expected in background_level and the tile
		// drawable; 0 in the last column marks wooden, which becomes the view's background instead
		// of a tile.
		int[][] choices = {{R.id.settings_set_bg_apple_black, 0, R.drawable.bg_apple_black},
				{R.id.settings_set_bg_brown_check, 2, R.drawable.bg_brown_check}, {R.id.settings_set_bg_wooden, 1, 0}};
		// The background view belongs to the main screen that is still alive behind settings, so
		// this checks that another screen picks up the stored choice.
		MyBackground bg = main.findViewById(R.id.my_background);
		for (int[] c : choices) {
			click(s.findViewById(R.id.settings_set_background));
			click(popup(c[0]));
			assertEquals(c[1], prefs.getInt("background_level", -1));
			assertEquals(c[1], level(s, R.id.settings_set_background));

			// The previous pass may have left a background set, so it is cleared first; the wooden
			// check then only passes if onDraw sets it again.
			bg.setBackground(null);
			Bitmap out = Bitmap.createBitmap(bg.mWidth, bg.mHeight, Bitmap.Config.ARGB_8888);
			bg.onDraw(new Canvas(out));
			if (c[2] == 0) {
				assertEquals(R.drawable.bg_wooden, shadowOf(bg.getBackground()).getCreatedFromResId());
			} else {
				Bitmap tile = BitmapFactory.decodeResource(app.getResources(), c[2]);
				// Pixels must repeat the tile from the top-left corner: with a 40 by 40 tile,
				// point (45, 77) must equal tile pixel (5, 37).
				for (int[] p : new int[][] {{0, 0}, {45, 77}, {bg.mWidth - 1, bg.mHeight - 1}})
					assertEquals(tile.getPixel(p[0] % tile.getWidth(), p[1] % tile.getHeight()), out.getPixel(p[0], p[1]));
			}
		}
	}

	@Test
	public void clockSettingChangesTimeFormats() {
		SettingsActivity s = settings();
		View row = s.findViewById(R.id.settings_use_24hour);
		click(row);
		// The default passed is the opposite of the expected value, so the assert fails if the
		// click stored nothing; the same trick is used with false below.
		assertFalse(prefs.getBoolean("usr_24_hour", true));
		assertEquals(Const.LEVEL_CHECKBOX_UNCHECKED, level(s, R.id.settings_use_24hour));
		TextView time = newNote().get().findViewById(R.id.edit_note_modified_time);
		// The 12-hour form is year.month.day, a two-digit hour, minutes and AM or PM; the failure
		// message shows the actual text.
		assertTrue(time.getText().toString(), time.getText().toString().matches("\\d{4}\\.\\d\\d\\.\\d\\d (0\\d|1[0-2]):\\d\\d [AP]M"));

		click(row);
		assertTrue(prefs.getBoolean("usr_24_hour", false));
		assertEquals(Const.LEVEL_CHECKBOX_CHECKED, level(s, R.id.settings_use_24hour));
		time = newNote().get().findViewById(R.id.edit_note_modified_time);
		// After a second click the same field shows a 24-hour time with no AM or PM.
		assertTrue(time.getText().toString(), time.getText().toString().matches("\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d"));
	}

	@Test
	public void rateOpensTheMarketOrToastsAndAboutShowsTheVersion() {
		SettingsActivity s = settings();
		assertEquals("EasyNote version 1.0",
				((TextView) s.findViewById(R.id.about_layout).findViewById(R.id.settings_item_primary)).getText().toString());

		click(s.findViewById(R.id.rate_layout));
		Intent i = next(s);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("market://details?id=com.doodlemobile.zy.easynote", i.getDataString());

		// Robolectric now refuses intents that no declared activity resolves, as on a device
		// without a market app; the app must then start nothing and show the toast.
		shadowOf(app).checkActivities(true);
		click(s.findViewById(R.id.rate_layout));
		assertNull(next(s));
		assertEquals(str(R.string.toast_no_market_app), toast());
	}
}
