/*
 * When a broadcast arrives and at least one note exists, a worker thread writes every note to a
 * new XML file in the backup directory. The thread then posts a message to a shared handler, which
 * saves the completion time in preferences. onReceive stores the context in mContext before
 * starting the thread, because startBackup reads it from the worker. If the backup throws, the
 * message is never sent and the saved time stays unchanged.
 */
package com.doodlemobile.zy.easynote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.doodlemobile.zy.helper.PrefsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class SDBackupReceiver extends BroadcastReceiver {

    private static final int BACKUP_COMPLETED = 1;
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        NoteManager nm = new NoteManager(context);
        // This query only checks whether any notes exist; the cursor is closed right after,
        // whether or not a backup starts.
        Cursor c = nm.getAllNotes(null, "modified_time DESC");
        if (c.getCount() != 0) {
            // This must be assigned before the thread starts, since startBackup builds its
            // NoteManager from it on the worker thread.
            mContext = context;
            BackupThread thread = new BackupThread();
            thread.start();
        }
        c.close();
    }

    /**
     * The whole document is built in memory in a StringWriter and then written in one go, with
     * notes ordered newest-modified first. Any exception goes up to BackupThread.run.
     */
    protected void startBackup() throws Exception {
        NoteManager nm = new NoteManager(mContext);
        Cursor c = nm.getAllNotes(null, "modified_time DESC");

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "easynote");
        // Each row becomes one note element with seven attributes, and the note body becomes its
        // text content.
        while (c.moveToNext()) {
            serializer.startTag("", "note");
            setAttribute(serializer, c, "color");
            setAttribute(serializer, c, "backup_time");
            setAttribute(serializer, c, "created_time");
            setAttribute(serializer, c, "locked");
            setAttribute(serializer, c, "modified_time");
            setAttribute(serializer, c, "reminder_time");
            setAttribute(serializer, c, "title");
            serializer.text(c.getString(c.getColumnIndex("content")));
            serializer.endTag("", "note");
        }
        serializer.endTag("", "easynote");
        serializer.endDocument();

        writer.flush();

        // The name carries the current millis and the row count, so twelve notes give a name like
        // autoeasynote-<millis>-12.xml. The count is read here because the cursor is closed on the
        // next line.
        String backupFile = Const.BACKUP_DIR + "/autoeasynote-"
                + System.currentTimeMillis() + "-" + c.getCount() + ".xml";
        c.close();
        // Creates the backup directory if it is missing, so opening the output stream does not
        // fail on a fresh install.
        new File(Const.BACKUP_DIR).mkdirs();
        FileOutputStream fout = new FileOutputStream(backupFile);
        byte[] bytes = writer.toString().getBytes();
        try {
            fout.write(bytes);
        } finally {
            // Closes the stream even when the write throws; the exception still reaches the
            // caller.
            fout.close();
        }
    }

    /**
     * Reads the column whose name equals the attribute name, so every attribute written must also
     * be a column in the cursor.
     */
    private void setAttribute(XmlSerializer serializer, Cursor c,
            String attribute) throws IllegalArgumentException,
            IllegalStateException, IOException {
        serializer
                .attribute("", attribute, c.getString(c.getColumnIndex(attribute)));
    }

    /**
     * Records the finish time under "last_auto_sdbackup"; the preference write runs on the
     * handler's looper thread, not on the worker.
     */
    private static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case BACKUP_COMPLETED:
                PrefsHelper.setLong("last_auto_sdbackup", System.currentTimeMillis());
                break;
            default:
                break;
            }
        }
    };

    /**
     * The completion message is sent only if startBackup returns normally; a failure is just
     * printed.
     */
    private class BackupThread extends Thread {
        public void run() {
            try {
                startBackup();
                Message msg = mHandler.obtainMessage(BACKUP_COMPLETED);
                mHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
