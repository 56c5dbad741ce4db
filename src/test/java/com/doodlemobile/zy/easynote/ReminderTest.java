/*
 * Tests reminders from EditNote's reminder button through SetReminderDialog's date and time
 * pickers. The tests then check the stored reminder time, the alarm scheduled through
 * AlarmManager's Robolectric shadow, and what firing that alarm starts. NoteReminderDialog is also
 * driven directly, for both unlocked and locked notes. Times are compared to the whole second,
 * because pick zeroes seconds and milliseconds.
 */
package com.doodlemobile.zy.easynote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.doodlemobile.zy.helper.AlarmHelper;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class ReminderTest extends AppTest {

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** The SetReminderDialog intent EditNote starts from its reminder button. */
	private Intent reminderIntent(EditNote e) {
		click(e.findViewById(R.id.edit_toolbar_reminder));
		return next(e);
	}

	private EditNote view(String id) {
		return start(EditNote.class, intent(EditNote.class).putExtra("note_id", id).putExtra("ACTION_TYPE", "ACTION_VIEW"));
	}

	private static long pick(Activity d, int days, int hour, int minute) {
		// Builds the target time from today's date plus days, at hour:minute, sets both pickers to
		// it and clicks Set. It returns the time in milliseconds the test expects; days = -1 gives
		// a time in the past.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		((DatePicker) d.findViewById(R.id.datePicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		TimePicker t = d.findViewById(R.id.timePicker);
		t.setCurrentHour(hour);
		t.setCurrentMinute(minute);
		click(d.findViewById(R.id.setReminderSet));
		return c.getTimeInMillis();
	}

	@Test
	public void futureReminderIsStoredAndFires() {
		String id = addNote("Call", "Bob", "1");
		EditNote e = view(id);
		Intent req = reminderIntent(e);
		assertEquals(SetReminderDialog.class.getName(), target(req));
		SetReminderDialog d = start(SetReminderDialog.class, req);

		// A past time only toasts; the dialog stays open and no alarm is scheduled.
		pick(d, -1, 10, 30);
		assertEquals(str(R.string.toast_set_future_time), toast());
		assertFalse(d.isFinishing());
		assertTrue(alarms().getScheduledAlarms().isEmpty());

		long when = pick(d, 1, 10, 30);
		assertTrue(d.isFinishing());
		assertEquals(when / 1000, notes.getNoteReminder(id) / 1000);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(when / 1000, alarm.triggerAtTime / 1000);
		// After the result is handed back to the editor, its reminder button shows the set state.
		shadowOf(e).receiveResult(req, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertEquals(4, e.findViewById(R.id.edit_toolbar_reminder).getBackground().getLevel());

		// Firing the alarm starts NoteReminderDialog for that note and clears the stored reminder
		// to -1.
		alarms().fireAlarm(alarm);
		idle();
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(NoteReminderDialog.class.getName(), target(shown));
		assertEquals(id, shown.getStringExtra("note_id"));
		assertEquals(-1, notes.getNoteReminder(id));

		notes.deleteNote(id);
		// Delivering the alarm's saved intent again after the note is deleted starts nothing.
		new RemindNoteReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		// a new note's reminder shows again before the note is stored
		EditNote n = start(EditNote.class, intent(EditNote.class).putExtra("ACTION_TYPE", "ACTION_ADD"));
		// The new note is never stored, yet after a reminder_time result the dialog opens with
		// Remove visible.
		shadowOf(n).receiveResult(reminderIntent(n), Activity.RESULT_OK, new Intent().putExtra("reminder_time", when));
		d = start(SetReminderDialog.class, reminderIntent(n));
		assertEquals(View.VISIBLE, d.findViewById(R.id.setReminderRemove).getVisibility());
	}

	@Test
	public void removeAsksThenClearsTheReminder() {
		long when = System.currentTimeMillis() + 86400000L;
		String id = "" + notes.addNote("R", "x", "1", when);
		AlarmHelper.setNoteReminder(Integer.parseInt(id), when);
		SetReminderDialog d = start(SetReminderDialog.class, reminderIntent(view(id)));
		// For an existing reminder, Cancel is hidden and Remove is offered.
		assertEquals(View.GONE, d.findViewById(R.id.setReminderCancel).getVisibility());
		click(d.findViewById(R.id.setReminderRemove));
		// Remove asks first. The reminder is kept until confirm, then it is cleared to -1, the
		// alarm is cancelled and the dialog finishes with result code 2.
		assertEquals(when, notes.getNoteReminder(id));
		confirm();
		assertEquals(-1, notes.getNoteReminder(id));
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertEquals(2, shadowOf(d).getResultCode());
		assertTrue(d.isFinishing());
	}

	@Test
	public void reminderShowsTheNoteAndOpensIt() {
		String id = addNote("Call", "Bob at 5", "1");
		notes.lockNote(id);
		Intent i = intent(NoteReminderDialog.class).putExtra("note_id", id);
		NoteReminderDialog r = start(NoteReminderDialog.class, i);
		assertEquals("Call", ((TextView) r.findViewById(R.id.note_reminder_title)).getText().toString());
		assertEquals("Bob at 5", ((TextView) r.findViewById(R.id.note_reminder_content)).getText().toString());
		// The note is locked but no password is set yet, so its text shows, the checklist view is
		// hidden and Detail opens the note directly.
		assertEquals(View.GONE, r.findViewById(R.id.note_reminder_listview).getVisibility());
		click(r.findViewById(R.id.noteReminderDialogDetail));
		Intent open = next(r);
		assertEquals(EditNote.class.getName(), target(open));
		assertEquals("ACTION_VIEW", open.getStringExtra("ACTION_TYPE"));
		assertEquals(id, open.getStringExtra("note_id"));

		setPassword("1234");
		r = start(NoteReminderDialog.class, i);
		// With a password, the content is replaced by the locked text and Detail goes through
		// password checking. A cancelled verify opens nothing; RESULT_OK opens the note.
		assertEquals(str(R.string.text_note_locked), ((TextView) r.findViewById(R.id.note_reminder_content)).getText().toString());
		click(r.findViewById(R.id.noteReminderDialogDetail));
		Intent verify = next(r);
		assertEquals(VerifyPasswordDialog.class.getName(), target(verify));
		shadowOf(r).receiveResult(verify, Activity.RESULT_CANCELED, null);
		assertNull(next(r));
		shadowOf(r).receiveResult(verify, Activity.RESULT_OK, null);
		open = next(r);
		assertEquals(EditNote.class.getName(), target(open));
		assertEquals(id, open.getStringExtra("note_id"));
	}
}
