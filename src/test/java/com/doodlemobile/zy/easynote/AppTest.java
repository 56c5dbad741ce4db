/*
 * Shared base for the app's Robolectric tests. Before each test it rebinds the app's static
 * helpers to the fresh application, marks external storage mounted, empties the backup folder and
 * opens a NoteManager. Subclasses then build activities with start, drive them through click and
 * confirm, read what was launched with next and target, and wait on background work with waitFor.
 * Every helper that touches the UI ends by idling the main looper, so posted work has run before
 * the test asserts.
 */
package com.doodlemobile.zy.easynote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;

import com.doodlemobile.zy.helper.AlarmHelper;
import com.doodlemobile.zy.helper.PrefsHelper;
import com.rallario.doodleutils.AESEncrypt;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs each test in Robolectric's one sandbox (the native encryption library loads once per JVM).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Application app;
	protected SharedPreferences prefs;
	protected NoteManager notes;

	@Before
	public void setUpApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The app's static helpers keep the context of the first test's application: point them at this one.
		setStatic(PrefsHelper.class, "mPrefs", prefs);
		setStatic(AlarmHelper.class, "mContext", app);
		// Marks external storage as mounted so that backup code checking the storage state goes
		// ahead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Const.BACKUP_DIR);
		// mkdirs comes first so that listFiles returns an array rather than null, and each test
		// starts with an empty backup folder.
		dir.mkdirs();
		for (File f : dir.listFiles())
			f.delete();
		notes = new NoteManager(app);
	}

	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	protected void setPassword(String password) {
		// Stores the password the way the app keeps it, as the encrypted Base64 string.
		prefs.edit().putString("app_password", AESEncrypt.getEncryptedBase64String(password)).commit();
	}

	protected String addNote(String title, String content, String color) {
		return "" + notes.addNote(title, content, color, -1);
	}

	/** The id of the note stored last. */
	protected String newestId() {
		// Rows are sorted by descending _id, so the first row has the highest id, which is the
		// note inserted last.
		Cursor c = notes.getAllNotes(new String[] {"_id"}, "_id DESC");
		c.moveToFirst();
		String id = c.getString(0);
		c.close();
		return id;
	}

	protected static String checklist(String... items) {
		StringBuilder sb = new StringBuilder("[easynote-checklist]");
		// A leading + marks an item as done: checklist("a", "+b") wraps "a" and
		// "[easynote-checklist-item-checked]b" as items between the checklist tags.
		for (String item : items)
			sb.append(Note.checklistItem(item.startsWith("+") ? "[easynote-checklist-item-checked]" + item.substring(1) : item));
		return sb.append("[/easynote-checklist]").toString();
	}

	protected Intent intent(Class<?> c) {
		return new Intent(app, c);
	}

	protected <T extends Activity> T start(Class<T> c, Intent i) {
		// setup runs the activity through create, start and resume.
		T a = Robolectric.buildActivity(c, i).setup().get();
		idle();
		return a;
	}

	protected static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	protected static String target(Intent i) {
		return i.getComponent().getClassName();
	}

	protected static void click(View v) {
		v.performClick();
		idle();
	}

	protected static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Waits for work on other threads (AsyncTask, Thread) and runs what it posts back. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Runs at most 500 rounds of 10 ms, about five seconds. On timeout it returns quietly and
		// the test's next assertion fails instead.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		// One last idle runs whatever was posted after the condition turned true.
		idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	protected String str(int id) {
		return app.getString(id);
	}
}
