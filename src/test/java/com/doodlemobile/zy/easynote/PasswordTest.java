/*
 * Tests setting, changing and removing the app password through SetPasswordActivity, opened from
 * its Settings row. open() keeps both the Settings activity and the request intent so that
 * handBack can return the screen's result to Settings, which then updates its start-lock row.
 * Stored passwords are checked by decrypting the preference with AESEncrypt, and are never equal
 * to the typed text.
 */
package com.doodlemobile.zy.easynote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.rallario.doodleutils.AESEncrypt;

import org.junit.Test;

public class PasswordTest extends AppTest {
	private SettingsActivity settings;
	private Intent request;

	/** SetPasswordActivity as the Settings row starts it. */
	private SetPasswordActivity open() {
		settings = start(SettingsActivity.class, intent(SettingsActivity.class));
		click(settings.findViewById(R.id.set_new_password_layout));
		request = next(settings);
		assertEquals("SET_NEW_PASSWORD", request.getStringExtra("ACTION_TYPE"));
		return start(SetPasswordActivity.class, request);
	}

	private static void submit(SetPasswordActivity a, String current, String password, String confirm) {
		((EditText) a.findViewById(R.id.enter_password)).setText(current);
		((EditText) a.findViewById(R.id.edit_new_password)).setText(password);
		((EditText) a.findViewById(R.id.edit_confirm_new_password)).setText(confirm);
		click(a.findViewById(R.id.password_ok));
	}

	private String error(SetPasswordActivity a, int id) {
		CharSequence e = ((EditText) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	/** Hands the finished screen's result back to Settings; returns the start-lock row. */
	private View handBack(SetPasswordActivity a) {
		assertTrue(a.isFinishing());
		shadowOf(settings).receiveResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		return settings.findViewById(R.id.require_password_on_start);
	}

	private int startLockLevel() {
		// The start-lock row's checkbox state, read as the level of its right image and compared
		// against the Const checkbox levels.
		return settings.findViewById(R.id.require_password_on_start).findViewById(R.id.settings_item_right_img)
				.getBackground().getLevel();
	}

	@Test
	public void setPasswordFromSettings() {
		// The start-lock flag is on but no password exists, so the row is disabled and unchecked,
		// and the current-password field is hidden.
		prefs.edit().putBoolean("use_password_app", true).commit();
		SetPasswordActivity a = open();
		assertFalse(settings.findViewById(R.id.require_password_on_start).isEnabled());
		assertEquals(Const.LEVEL_CHECKBOX_UNCHECKED, startLockLevel());
		assertEquals(View.GONE, a.findViewById(R.id.oldPasswordLayout).getVisibility());

		submit(a, "", "", "");
		assertEquals(str(R.string.toast_please_enter_new_password), toast());
		submit(a, "", "abc", "abd");
		assertEquals(str(R.string.error_not_match), error(a, R.id.edit_confirm_new_password));
		assertFalse(a.isFinishing());
		assertFalse(prefs.contains("app_password"));

		// Spaces are trimmed, so " abc " matches "abc". The stored value decrypts to abc and is
		// returned with RESULT_OK.
		submit(a, "", " abc ", "abc");
		String stored = prefs.getString("app_password", null);
		assertNotEquals("abc", stored);
		assertEquals("abc", AESEncrypt.getDecryptBase64String(stored));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		View row = handBack(a);
		assertTrue(row.isEnabled());
		assertEquals(Const.LEVEL_CHECKBOX_CHECKED, startLockLevel());
		// Once a password exists the row works, and clicking it turns the start lock off.
		click(row);
		assertFalse(prefs.getBoolean("use_password_app", true));
		assertEquals(Const.LEVEL_CHECKBOX_UNCHECKED, startLockLevel());
	}

	@Test
	public void changeNeedsTheCurrentPasswordAndEmptyRemovesIt() {
		setPassword("1234");
		SetPasswordActivity a = open();
		assertTrue(settings.findViewById(R.id.require_password_on_start).isEnabled());
		assertEquals(View.VISIBLE, a.findViewById(R.id.oldPasswordLayout).getVisibility());

		// A wrong current password puts an error on that field and clears it. A confirmation
		// mismatch leaves the old password stored.
		submit(a, "999", "5678", "5678");
		assertEquals(str(R.string.toast_wrong_password), error(a, R.id.enter_password));
		assertEquals("", ((EditText) a.findViewById(R.id.enter_password)).getText().toString());
		submit(a, "1234", "5678", "567");
		assertEquals(str(R.string.error_not_match), error(a, R.id.edit_confirm_new_password));
		assertEquals("1234", AESEncrypt.getDecryptBase64String(prefs.getString("app_password", null)));

		submit(a, "1234", "5678", "5678");
		assertNotEquals("5678", prefs.getString("app_password", null));
		assertEquals("5678", AESEncrypt.getDecryptBase64String(prefs.getString("app_password", null)));
		assertTrue(handBack(a).isEnabled());

		a = open();
		// The correct current password with an empty new one removes the password, and Settings
		// then disables and unchecks the start-lock row.
		submit(a, "5678", "", "");
		assertFalse(prefs.contains("app_password"));
		assertFalse(handBack(a).isEnabled());
		assertEquals(Const.LEVEL_CHECKBOX_UNCHECKED, startLockLevel());
	}
}
