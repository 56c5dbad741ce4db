/*
 * Checks manual backups to the backup folder and the screens that browse and restore them. Helpers
 * open SDBackupHistoryActivity the way Settings does, run a backup, and then open the detail list
 * of that backup and the single-note view. Backups run while a dialog shows, so settle waits for
 * the latest dialog to close. List rows are built straight from each adapter, and clicks and
 * context-menu choices are sent to the list views by hand.
 */
package com.doodlemobile.zy.easynote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.doodlemobile.zy.helper.TimeHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

public class BackupTest extends AppTest {
	private static final long DAY = 24 * 3600 * 1000L;

	private static File[] files() {
		return new File(Const.BACKUP_DIR).listFiles();
	}

	private static void settle() throws InterruptedException {
		// Assumes a dialog has already been shown; getLatestDialog would be null otherwise.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * The arguments follow the stored order: title, content, colour "2", locked, reminder,
	 * created, modified (the same as created) and backup time "0". Numbers go in as strings.
	 */
	private String add(String title, String content, String locked, long reminder, long created) {
		return "" + notes.addNote(title, content, "2", locked, "" + reminder, "" + created, "" + created, "0");
	}

	/** The history list as Settings' backup row starts it. */
	private SDBackupHistoryActivity history() {
		SettingsActivity s = start(SettingsActivity.class, intent(SettingsActivity.class));
		click(s.findViewById(R.id.settings_backup));
		return start(SDBackupHistoryActivity.class, next(s));
	}

	private SDBackupHistoryActivity backup() throws InterruptedException {
		SDBackupHistoryActivity h = history();
		click(h.findViewById(R.id.sdcard_backup_start));
		settle();
		return h;
	}

	private static View row(ListView l, int i) {
		// Builds a fresh row from the adapter with no recycled view, so its text is exactly what
		// the adapter binds for position i.
		return l.getAdapter().getView(i, null, l);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the first position whose text in view id starts with prefix, and fails the test,
	 * naming the prefix, if no row matches.
	 */
	private static int find(ListView l, int id, String prefix) {
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (text(row(l, i), id).startsWith(prefix))
				return i;
		throw new AssertionError(prefix);
	}

	private static Intent open(Activity a, ListView l, int i) {
		l.performItemClick(row(l, i), i, i);
		idle();
		return next(a);
	}

	private static void longPress(Activity a, ListView l, int i, int action) {
		View row = row(l, i);
		// The subclass supplies the AdapterContextMenuInfo that a real long press on the row would
		// attach, so onContextItemSelected can read position i.
		a.onContextItemSelected(new RoboMenuItem(action) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(row, i, i);
			}
		});
		confirm();
	}

	/** The detail list of the only backup, as the history list's item click starts it. */
	private SDBackupDetailActivity detail() throws InterruptedException {
		SDBackupHistoryActivity h = backup();
		Intent i = open(h, h.findViewById(R.id.sdcard_backup_backup_list), 0);
		// The detail screen learns which backup to read from its file name in the backup_file
		// extra.
		assertEquals(files()[0].getName(), i.getStringExtra("backup_file"));
		SDBackupDetailActivity d = start(SDBackupDetailActivity.class, i);
		settle();
		return d;
	}

	@Test
	public void backupNowWritesEveryNoteAndListsIt() throws Exception {
		SDBackupHistoryActivity h = history();
		click(h.findViewById(R.id.sdcard_backup_start));
		// With no notes, Backup now only shows a toast and writes nothing.
		assertEquals(str(R.string.toast_no_note), toast());
		assertEquals(0, files().length);

		addNote("first", "one", "2");
		addNote("second", checklist("x"), "3");
		long before = System.currentTimeMillis();
		click(h.findViewById(R.id.sdcard_backup_start));
		settle();
		File f = files()[0];
		// Manual backups are named easynote-<millis>-<count>.xml, so two notes give a name ending
		// in -2.xml.
		Matcher m = Pattern.compile("easynote-(\\d+)-2\\.xml").matcher(f.getName());
		assertTrue(f.getName(), m.matches());
		long time = Long.parseLong(m.group(1));
		assertTrue(time >= before && time <= System.currentTimeMillis());
		String xml = new String(Files.readAllBytes(f.toPath()), "UTF-8");
		assertTrue(xml, xml.contains("title=\"first\"") && xml.contains(">one</note>")
				&& xml.contains("title=\"second\"") && xml.contains(checklist("x")));

		ListView list = h.findViewById(R.id.sdcard_backup_backup_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(TimeHelper.getTimeStr("yyyy-MM-dd HH:mm", time), text(row(list, 0), R.id.backup_item_time));
		assertEquals("2", text(row(list, 0), R.id.backup_item_count));

		// an automatic backup of 13 notes, listed in 12-hour time
		f.renameTo(new File(Const.BACKUP_DIR, "autoeasynote-" + time + "-13.xml"));
		// With 24-hour time off, the time is shown in the hh:mm a format.
		prefs.edit().putBoolean("usr_24_hour", false).commit();
		list = history().findViewById(R.id.sdcard_backup_backup_list);
		assertEquals(TimeHelper.getTimeStr("yyyy-MM-dd hh:mm a", time) + " (auto)", text(row(list, 0), R.id.backup_item_time));
		assertEquals("13", text(row(list, 0), R.id.backup_item_count));
	}

	@Test
	public void longPressRestoresAllOrDeletesTheFile() throws Exception {
		long reminder = System.currentTimeMillis() + DAY;
		long id = notes.addNote("title", "text", "4", "1", "" + reminder, "1000", "2000", "1500");
		SDBackupHistoryActivity h = backup();
		// Deleting the note after the backup empties the database, so the restore below is the
		// only source of the note.
		notes.deleteNote("" + id);
		ListView list = h.findViewById(R.id.sdcard_backup_backup_list);

		// Menu.FIRST restores every note in the file, and all eight fields come back unchanged,
		// including locked, reminder and the three times.
		longPress(h, list, 0, Menu.FIRST);
		Cursor c = notes.getAllNotes(null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		Note n = notes.getNote(c.getString(c.getColumnIndex("_id")));
		assertEquals("title|text|4|1|" + reminder + "|1000|2000|1500", n.mTitle + "|" + n.mContent + "|" + n.mColor + "|"
				+ n.mLocked + "|" + n.mReminderTime + "|" + n.mCreatedTime + "|" + n.mModifiedTime + "|" + n.mBackupTime);

		// Menu.FIRST + 1 deletes the backup file, and the history list drops its row.
		longPress(h, list, 0, Menu.FIRST + 1);
		assertEquals(0, files().length);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void detailListsTheNotesAndRestoresTheMissingOnes() throws Exception {
		long now = System.currentTimeMillis();
		// A password is set so that the locked note asks for it when opened.
		setPassword("1");
		add("plain", "text", "0", -1, 1000);
		add("list", checklist("x", "+y"), "0", -1, 2000);
		add("secret", "s", "1", -1, 3000);
		String past = add("past", "p", "0", now - 60000, 4000), future = add("future", "f", "0", now + DAY, 5000);
		SDBackupDetailActivity d = detail();
		ListView list = d.findViewById(R.id.backup_detail_listview);
		assertEquals(5, list.getAdapter().getCount());
		for (String title : new String[] {"plain", "list", "secret", "past", "future"}) {
			View row = row(list, find(list, R.id.backup_detail_title, title));
			// Only the locked note shows the lock icon, and only the checklist note shows the
			// checklist icon.
			assertEquals(title, title.equals("secret"), row.findViewById(R.id.backup_detail_lock).getVisibility() == View.VISIBLE);
			assertEquals(title, title.equals("list"), row.findViewById(R.id.backup_detail_checklist).getVisibility() == View.VISIBLE);
		}

		notes.deleteNote(past);
		notes.deleteNote(future);
		// Restore all adds back the two deleted notes without duplicating the three still present,
		// so the count returns to 5.
		click(d.findViewById(R.id.backup_detail_restore_all));
		confirm();
		settle();
		assertEquals(5, notes.getNoteCount());
		Cursor c = notes.getNoteReminderCursor(null, null);
		// Only the future reminder is restored. The expired one comes back without a reminder, and
		// the future note's alarm is scheduled again.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(now + DAY, c.getLong(c.getColumnIndex("reminder_time")));
		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(now + DAY, alarm.triggerAtTime);
		assertEquals(c.getString(c.getColumnIndex("_id")), shadowOf(alarm.operation).getSavedIntent().getStringExtra("note_id"));

		Intent verify = open(d, list, find(list, R.id.backup_detail_title, "secret"));
		assertEquals(VerifyPasswordDialog.class.getName(), target(verify));
		VerifyPasswordDialog v = start(VerifyPasswordDialog.class, verify);
		((EditText) v.findViewById(R.id.verify_password_edit)).setText("1");
		click(v.findViewById(R.id.verify_password_ok));
		// The right password returns a result, which is delivered by hand, and the note view then
		// opens.
		shadowOf(d).receiveResult(verify, shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
		Intent note = next(d);
		assertEquals(SDBackupNoteActivity.class.getName(), target(note));
		assertEquals("secret", note.getStringExtra("title"));

		prefs.edit().remove("app_password").commit();
		// Once the password is removed, the locked note opens straight away with no password
		// prompt.
		note = open(d, list, find(list, R.id.backup_detail_title, "secret"));
		assertEquals(SDBackupNoteActivity.class.getName(), target(note));
		assertEquals("s", note.getStringExtra("content"));
	}

	@Test
	public void backedUpNoteShowsItselfAndRestoresOnce() throws Exception {
		add("plain", "text", "0", -1, 1000);
		String id = add("list", checklist("x", "+y"), "0", -1, 2000);
		SDBackupDetailActivity d = detail();
		ListView list = d.findViewById(R.id.backup_detail_listview);

		SDBackupNoteActivity a = start(SDBackupNoteActivity.class, open(d, list, find(list, R.id.backup_detail_title, "plain")));
		assertEquals("text", text(a.getWindow().getDecorView(), R.id.backup_note_content));

		a = start(SDBackupNoteActivity.class, open(d, list, find(list, R.id.backup_detail_title, "list")));
		// A checklist note hides the plain content view and lists its items instead, in stored
		// order.
		assertEquals(View.GONE, a.findViewById(R.id.backup_note_content).getVisibility());
		ListView items = a.findViewById(R.id.backup_note_listview);
		assertEquals(2, items.getAdapter().getCount());
		assertEquals("x", text(row(items, 0), R.id.checklist_item_content));
		assertEquals("y", text(row(items, 1), R.id.checklist_item_content));

		click(a.findViewById(R.id.backup_note_restore));
		// Restoring while the note still exists only shows a toast and adds nothing.
		assertEquals(str(R.string.toast_note_exist), toast());
		assertEquals(2, notes.getNoteCount());
		notes.deleteNote(id);
		click(a.findViewById(R.id.backup_note_restore));
		assertEquals(str(R.string.toast_note_restored), toast());
		// hasNote is given the created time 2000 of the deleted checklist note, which the restore
		// put back.
		assertTrue(notes.hasNote("2000"));
		assertEquals(2, notes.getNoteCount());
	}
}
