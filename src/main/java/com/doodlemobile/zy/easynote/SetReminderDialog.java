/*
 * Lets the user pick a reminder date and time. It works in two modes, depending on whether the
 * intent carries a note_id. With a note, the current reminder is read from the database, and
 * saving schedules an alarm and stores the time. Without one, the starting time comes from the
 * "reminder_time" extra, and the chosen time is returned in the result intent. An existing
 * reminder fills the pickers and shows Remove in place of Cancel. Set closes the dialog only for a
 * time in the future.
 */
package com.doodlemobile.zy.easynote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.doodlemobile.zy.helper.AlarmHelper;
import com.flurry.android.FlurryAgent;

import java.util.Calendar;

public class SetReminderDialog extends Activity {
    private TimePicker mTimePicker = null;
    private DatePicker mDatePicker = null;
    /**
     * -1 means no reminder; any value that is not positive is treated the same way below.
     */
    private long mReminderTime = -1;
    private NoteManager mNoteManager;
    private String mNoteId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.set_reminder_layout);
        mTimePicker = (TimePicker) findViewById(R.id.timePicker);
        // Uses the 24-hour clock unless the "usr_24_hour" preference is false.
        boolean use24hour = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("usr_24_hour", true);
        mTimePicker.setIs24HourView(use24hour);
        
        mDatePicker = (DatePicker) findViewById(R.id.datePicker);
        mNoteManager = new NoteManager(this);
        mNoteId = getIntent().getStringExtra("note_id");
        if (mNoteId == null) {
            mReminderTime = getIntent().getLongExtra("reminder_time", -1);
            
        } else {
            mReminderTime = mNoteManager.getNoteReminder(mNoteId);
        }

        if (mReminderTime > 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(mReminderTime);
            // Calendar months start at 0, like DatePicker months, so the value passes through
            // without any adjustment.
            mDatePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
            mTimePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
            mTimePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
            findViewById(R.id.setReminderCancel).setVisibility(View.GONE);
        } else {
            // For a new reminder only the hour is preset to now; the date and minute keep the
            // pickers' own starting values.
            mTimePicker.setCurrentHour(Calendar.getInstance().get(
                    Calendar.HOUR_OF_DAY));
            findViewById(R.id.setReminderRemove).setVisibility(View.GONE);
        }

        MyButtonListener mbl = new MyButtonListener();
        findViewById(R.id.setReminderSet).setOnClickListener(mbl);
        findViewById(R.id.setReminderCancel).setOnClickListener(mbl);
        findViewById(R.id.setReminderRemove).setOnClickListener(mbl);
    }

    /**
     * Returns true only when a reminder was accepted, which lets the listener close the dialog. A
     * time in the past keeps the dialog open.
     */
    public boolean setReminder() {
        boolean result = false;
        FlurryAgent.logEvent("btn_setpassword_set");
        int year = mDatePicker.getYear();
        int month = mDatePicker.getMonth();
        int day = mDatePicker.getDayOfMonth();
        int hour = mTimePicker.getCurrentHour();
        int minute = mTimePicker.getCurrentMinute();
        Calendar c = Calendar.getInstance();
        // Seconds are set to 0, but the milliseconds keep the value from getInstance. Choosing the
        // current minute at 10:30:45 therefore gives 10:30:00, which is earlier than now and is
        // rejected.
        c.set(year, month, day, hour, minute, 0);
        
        
        if (c.getTimeInMillis() < System.currentTimeMillis()) {
            Toast.makeText(getApplicationContext(),
                    R.string.toast_set_future_time, Toast.LENGTH_SHORT)
                    .show();
        } else {
            mReminderTime = c.getTimeInMillis();
            if (mNoteId != null) {
                // The note id must parse as an int, because the alarm is keyed by the numeric note
                // id; the alarm is scheduled before the database row is updated.
                AlarmHelper.setNoteReminder(Integer.parseInt(mNoteId),     mReminderTime);
                mNoteManager.setNoteReminder(mNoteId, mReminderTime);
                // result code for a reminder set on a stored note
                setResult(Const.RESULT_SET_REMINDER);
            } else {
                // Without a stored note nothing is saved; the caller receives the time and must
                // keep it.
                Intent i = new Intent();
                i.putExtra("reminder_time", mReminderTime);
                setResult(RESULT_OK, i);
            }
            result = true;
        }
        return result;
    }
    
    /**
     * Asks for confirmation first, and only OK removes anything. Without a note id, no data
     * changes and only the result code is returned.
     */
    protected void removeReminder() {
        new AlertDialog.Builder(this)
        .setTitle(R.string.dialog_title_remove_reminder)
        .setMessage(R.string.dialog_message_remove_reminder)
        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FlurryAgent.logEvent("btn_setpassword_remove");
                if (mNoteId != null) {
                    AlarmHelper.cancelNoteReminder(Integer
                            .parseInt(mNoteId));
                    mNoteManager.removeReminder(mNoteId);
                }
                // result code for a removed reminder
                setResult(Const.RESULT_REMOVE_REMINDER);
                finish();
            }
        })
        .setNegativeButton(R.string.button_cancel, null)
        .show();
    }

    private class MyButtonListener extends MyClickTouchListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // The dialog closes only when setReminder accepted the time; otherwise the toast shows
            // and the pickers stay open.
            case R.id.setReminderSet:
                if (setReminder()) {
                    finish();
                }
                break;
            case R.id.setReminderCancel:
                FlurryAgent.logEvent("btn_setpassword_cancel");
                finish();
                break;
            case R.id.setReminderRemove:
                removeReminder();
                break;

            default:
                break;
            }
        }
    }
}
