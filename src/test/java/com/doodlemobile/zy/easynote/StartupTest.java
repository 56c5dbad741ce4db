/*
 * Starts the manifest's launcher activity the way a launcher would and checks the start-up lock.
 * Without the use_password_app flag it opens EasyNoteMain at once and finishes, even when a
 * password is set. With the flag it stays open until the entered password matches; a wrong one is
 * cleared and flagged as an error on the field.
 */
package com.doodlemobile.zy.easynote;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;

public class StartupTest extends AppTest {

	/** The launcher activity from the manifest, started as a launcher starts it. */
	private StartupActivity launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The launcher activity is resolved from the manifest, so the cast below fails if another
		// activity takes the launcher category.
		ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
		launcher.setClassName(app, info.activityInfo.name);
		return (StartupActivity) start(Class.forName(info.activityInfo.name).asSubclass(StartupActivity.class), launcher);
	}

	@Test
	public void withoutStartLockOpensTheNoteList() throws Exception {
		setPassword("1234"); // a password alone does not lock the start
		StartupActivity a = launch();
		assertEquals(EasyNoteMain.class.getName(), target(next(a)));
		assertTrue(a.isFinishing());
	}

	@Test
	public void startLockAsksForThePassword() throws Exception {
		setPassword("1234");
		prefs.edit().putBoolean("use_password_app", true).commit();
		StartupActivity a = launch();
		assertFalse(a.isFinishing());
		EditText field = a.findViewById(R.id.startup_password);

		field.setText("999");
		click(a.findViewById(R.id.startup_clear));
		assertEquals("", field.getText().toString());

		field.setText("1111");
		// Only the key-up of Enter is sent, so the field acts on key-up; a wrong password empties
		// the field, sets an error and starts nothing.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("", field.getText().toString());
		assertEquals(str(R.string.toast_wrong_password), field.getError().toString());
		assertNull(next(a));

		field.setText("1234");
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// The right password opens the list and finishes the start-up screen, so Back does not
		// return to it.
		assertEquals(EasyNoteMain.class.getName(), target(next(a)));
		assertTrue(a.isFinishing());
	}
}
