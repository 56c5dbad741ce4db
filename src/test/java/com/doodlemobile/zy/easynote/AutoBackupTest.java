/*
 * Checks automatic backups end to end. The Settings toggle and period choice set up a repeating
 * SDBackupReceiver alarm, the receiver writes a backup file and records the time, and a boot
 * broadcast restores reminders and runs a backup that is due. The alarm and assertBackupScheduled
 * helpers read the alarms held by Robolectric's AlarmManager shadow, and backupSent scans the
 * broadcasts the app sent.
 */
package com.doodlemobile.zy.easynote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class AutoBackupTest extends AppTest {
	/**
	 * Milliseconds in a day: 24 * 3600 * 1000 = 86,400,000.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	private static File[] files() {
		// listFiles returns null when the folder does not exist, which
		// receiverWritesAnAutomaticBackup relies on.
		return new File(Const.BACKUP_DIR).listFiles();
	}

	/** The first scheduled alarm that broadcasts to the receiver (and note id, if given). */
	private ScheduledAlarm alarm(Class<?> receiver, String noteId) {
		for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			// A null noteId matches any alarm for the receiver; otherwise the id is compared with
			// the saved intent's note_id extra.
			if (target(i).equals(receiver.getName()) && (noteId == null || noteId.equals(i.getStringExtra("note_id"))))
				return a;
		}
		return null;
	}

	private void assertBackupScheduled(long interval) {
		ScheduledAlarm a = alarm(SDBackupReceiver.class, null);
		assertEquals(interval, a.interval);
		long now = System.currentTimeMillis();
		// The first trigger must lie in the future and within one interval, and a weekly alarm
		// must also fall on a Saturday.
		assertTrue(a.triggerAtTime > now && a.triggerAtTime <= now + interval);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(a.triggerAtTime);
		if (interval == 7 * DAY)
			assertEquals(Calendar.SATURDAY, cal.get(Calendar.DAY_OF_WEEK));
	}

	private boolean backupSent() {
		// Implicit broadcasts such as the boot intent have no component, so they are skipped
		// before target is called on them.
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (i.getComponent() != null && target(i).equals(SDBackupReceiver.class.getName()))
				return true;
		return false;
	}

	@Test
	public void settingsToggleAndPeriodScheduleTheBackup() {
		SettingsActivity s = start(SettingsActivity.class, intent(SettingsActivity.class));
		TextView period = s.findViewById(R.id.settings_auto_backup_period).findViewById(R.id.settings_item_secondary);
		// The period row stays disabled until auto backup is switched on. Switching it on
		// schedules a weekly backup, as the assertion below shows.
		assertFalse(s.findViewById(R.id.settings_auto_backup_period).isEnabled());
		click(s.findViewById(R.id.settings_auto_backup));
		assertTrue(prefs.getBoolean("auto_backup", false));
		assertTrue(s.findViewById(R.id.settings_auto_backup_period).isEnabled());
		assertBackupScheduled(7 * DAY);

		for (int choice : new int[] {R.id.set_auto_backup_period_daily, R.id.set_auto_backup_period_weekly}) {
			click(s.findViewById(R.id.settings_auto_backup_period));
			Intent request = next(s);
			SetAutoBackupPeriod p = start(SetAutoBackupPeriod.class, request);
			click(p.findViewById(choice));
			assertTrue(p.isFinishing());
			// The result is delivered to Settings by hand, using the result code and intent that
			// SetAutoBackupPeriod finished with.
			shadowOf(s).receiveResult(request, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
			boolean daily = choice == R.id.set_auto_backup_period_daily;
			assertEquals(daily ? "Daily" : "Weekly", prefs.getString("auto_sdbackup_period", null));
			assertEquals(daily ? "Daily" : "Weekly", period.getText().toString());
			assertBackupScheduled(daily ? DAY : 7 * DAY);
		}

		click(s.findViewById(R.id.settings_auto_backup));
		assertFalse(prefs.getBoolean("auto_backup", true));
		assertFalse(s.findViewById(R.id.settings_auto_backup_period).isEnabled());
		assertNull(alarm(SDBackupReceiver.class, null));
	}

	@Test
	public void receiverWritesAnAutomaticBackup() throws Exception {
		new File(Const.BACKUP_DIR).delete(); // a fresh install has no backup folder
		Intent alarm = new Intent(app, SDBackupReceiver.class);
		app.sendBroadcast(alarm);
		idle();
		// With no notes the receiver writes no file and creates no folder, so listFiles returns
		// null and no backup time is recorded.
		assertNull(files());
		assertFalse(prefs.contains("last_auto_sdbackup"));

		addNote("first", "one", "2");
		addNote("second", "two", "3");
		long before = System.currentTimeMillis();
		app.sendBroadcast(alarm);
		// The backup finishes asynchronously; the recorded time is the signal that it is done.
		waitFor(() -> prefs.contains("last_auto_sdbackup"));
		// Names follow autoeasynote-<millis>-<count>.xml, where 2 is the number of notes.
		Matcher m = Pattern.compile("autoeasynote-(\\d+)-2\\.xml").matcher(files()[0].getName());
		assertTrue(files()[0].getName(), m.matches());
		long time = Long.parseLong(m.group(1));
		assertTrue(before <= time && time <= prefs.getLong("last_auto_sdbackup", 0));
		String xml = new String(Files.readAllBytes(files()[0].toPath()), "UTF-8");
		assertTrue(xml, xml.contains("title=\"first\"") && xml.contains(">two</note>"));
	}

	@Test
	public void bootRestoresRemindersAndRunsADueBackup() throws Exception {
		long now = System.currentTimeMillis();
		String future = addNote("future", "f", "2"), past = addNote("past", "p", "2");
		notes.setNoteReminder(future, now + DAY);
		notes.setNoteReminder(past, now - 60000);
		// A daily period with the last backup two days ago makes a backup due at boot.
		prefs.edit().putBoolean("auto_backup", true).putString("auto_sdbackup_period", "Daily")
				.putLong("last_auto_sdbackup", now - 2 * DAY).commit();

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// The future reminder keeps its time and gets its alarm back, while the past one is
		// cleared to -1.
		assertEquals(now + DAY, notes.getNoteReminder(future));
		assertEquals(now + DAY, alarm(RemindNoteReceiver.class, future).triggerAtTime);
		assertEquals(-1, notes.getNoteReminder(past));
		assertTrue(backupSent());
		waitFor(() -> prefs.getLong("last_auto_sdbackup", 0) >= now);
		assertTrue(files()[0].getName(), files()[0].getName().matches("autoeasynote-\\d+-2\\.xml"));
		assertBackupScheduled(DAY);

		// the same last backup is not yet due for a weekly backup
		shadowOf(app).clearBroadcastIntents();
		// Two days since the last backup is under the seven-day period, so no backup is sent, but
		// the weekly alarm is still scheduled.
		prefs.edit().putString("auto_sdbackup_period", "Weekly").putLong("last_auto_sdbackup", now - 2 * DAY).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertFalse(backupSent());
		assertBackupScheduled(7 * DAY);
	}
}
