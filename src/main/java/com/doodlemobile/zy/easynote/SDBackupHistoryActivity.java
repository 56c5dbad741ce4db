/*
 * Lists the backup XML files found in Const.BACKUP_DIR and creates new ones. loadBackupList takes
 * each row's date and note count from the file name. The backup button starts BackupTask, whose
 * doInBackground calls startBackup to serialise all notes into a file named in that same pattern;
 * onPostExecute then reloads the list. Tapping a row opens SDBackupDetailActivity for that file,
 * and the long-press menu restores every note of the file or deletes it, each after a confirmation
 * dialog. Every action finds its file through the name shown in the row's backup_item_file_name
 * view.
 */
package com.doodlemobile.zy.easynote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Xml;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.doodlemobile.zy.helper.ResourceHelper;
import com.doodlemobile.zy.helper.TimeHelper;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

public class SDBackupHistoryActivity extends Activity {

	/**
	 * Created in onCreate and used by the backup button to check whether any notes exist.
	 */
	private NoteManager mNoteManager;
	private ListView mBackupList = null;
	
	/**
	 * Context menu item ids, told apart in onContextItemSelected.
	 */
	private static final int RESTORE_ALL = Menu.FIRST;
	private static final int DELETE_BACKUP = Menu.FIRST + 1;
	
	/**
	 * Map keys shared by the list data and the SimpleAdapter's from array.
	 */
	private static final String KEY_TIME = "backup_time";
	private static final String KEY_COUNT = "backup_count";
	private static final String KEY_FILE_NAME = "backup_file_name";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sdbackup_history_layout);
		
		mNoteManager = new NoteManager(this);
		
		initViews();
		loadBackupList();
	}

	private void initViews() {
		findViewById(R.id.sdcard_backup_start).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent("btn_sdback_backup");
				
				// Checks the note count up front, so an empty database shows a toast instead of
				// starting the task; the cursor is closed in both cases.
				Cursor c = mNoteManager.getAllNotes(null, "modified_time DESC");
				
				if (c.getCount() == 0) {
					Toast.makeText(SDBackupHistoryActivity.this, 
								   R.string.toast_no_note, 
								   Toast.LENGTH_SHORT).show();
				} else {
					new BackupTask().execute();
				}
				c.close();
			}
		});
		
		mBackupList = (ListView) findViewById(R.id.sdcard_backup_backup_list);
		mBackupList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FlurryAgent.logEvent("btn_sdback_item_clicked");
				String fileName = ((TextView)view.findViewById(R.id.backup_item_file_name))
										.getText().toString();
				viewBackup(fileName);				
			}
		});
		
		// Both actions apply to the long-pressed row; onContextItemSelected finds that row through
		// AdapterContextMenuInfo.
		mBackupList.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
			
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenuInfo menuInfo) {
				menu.setHeaderTitle(R.string.context_menu_title_select_an_action);
				menu.add(0, RESTORE_ALL, 0, R.string.context_menu_restore_all);
				menu.add(0, DELETE_BACKUP, 0, R.string.context_menu_delete);
			}
		});
	}
	
	/**
	 * Rebuilds the whole list on each call, so it also serves as the refresh after a backup or a
	 * delete. If the directory is missing, it is created and no adapter is set, which leaves the
	 * list as it was.
	 */
	private void loadBackupList() {
		List<Map<String, String>> backupList = new ArrayList<Map<String, String>>();
		
		File dir = new File(Const.BACKUP_DIR);
		if (!dir.exists())
			dir.mkdirs();
		else {
			File[] files = dir.listFiles();
			for (File f : files) {
				String name = f.getName();
				// Only names of the form prefix, time, '-', count, ".xml" are listed, where the
				// prefix is "easynote-" or "autoeasynote-"; other files in the directory are
				// ignored.
				if ((name.startsWith("easynote-") || name.startsWith("autoeasynote-")) 
					&& name.endsWith(".xml")) {
					String prefix;
					if (name.startsWith("easynote-")) {
						prefix = "easynote-";
					} else {
						prefix = "autoeasynote-";
					}
					
					// Time runs from the end of the prefix to the next '-', and count runs from
					// after that '-' to the first '.'. For "easynote-123-5.xml" the prefix is 9
					// characters long and the '-' is at index 12, so time is "123" and count is
					// "5".
					String time = name.substring(prefix.length(), 
							  	 name.indexOf("-", prefix.length()));
					String count = name.substring(name.indexOf("-", prefix.length())+1, 
						name.indexOf('.'));
					
					// Read again for every matching file; when the preference is unset, the
					// 24-hour pattern is used.
					boolean use24hour = PreferenceManager.getDefaultSharedPreferences(this)
										.getBoolean("usr_24_hour", true);
					
					
					String dateTime = TimeHelper.getTimeStr(
									use24hour ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd hh:mm a", 
									time);
					if (name.startsWith("autoeasynote-")) {
						// To differentiate auto backup and common backup
						dateTime = dateTime + " " + ResourceHelper.getString(R.string.text_sdbackup_auto_indicator);
					}
					
					Map<String, String> map = new HashMap<String, String>();
					map.put(KEY_TIME, dateTime);
					map.put(KEY_COUNT, count);
					map.put(KEY_FILE_NAME, name);
					backupList.add(map);
				}
			}
			
			SimpleAdapter adapter = new SimpleAdapter(this, backupList, R.layout.sdbackup_item, 
					new String[] {KEY_TIME, KEY_COUNT, KEY_FILE_NAME}, 
					new int[] {R.id.backup_item_time, R.id.backup_item_count, R.id.backup_item_file_name});
			
			mBackupList.setAdapter(adapter);		
		}		
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu was built for a list row, so menuInfo is an AdapterContextMenuInfo whose
		// targetView holds the file name.
		AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
		String backupfile = ((TextView)menuInfo.targetView.findViewById(R.id.backup_item_file_name))
								.getText().toString();
		switch (item.getItemId()) {
		case RESTORE_ALL:
			FlurryAgent.logEvent("btn_sdback_longp_restore_all");
			restoreAll(backupfile);
			break;
		case DELETE_BACKUP:
			FlurryAgent.logEvent("btn_sdback_longp_del");
			confirmDelete(backupfile);
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	private void restoreAll(final String backupfile) {
		new AlertDialog.Builder(this)
		.setTitle(R.string.dialog_title_restore_all)
		.setMessage(R.string.dialog_message_restore_all_notes)
		.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				confirmRestoreAll(backupfile);
			}
		})
		.setNegativeButton(R.string.button_cancel, null)
		.show();
	}
	
	/**
	 * Parses the chosen file and restores each note through NoteManager, on the thread that
	 * delivers the dialog click and without a progress dialog. The input stream is closed even if
	 * parsing fails, and any exception is only printed, which ends the restore at that point.
	 */
	private void confirmRestoreAll(String backupfile) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			NoteXmlHandler handler = new NoteXmlHandler();
			reader.setContentHandler(handler);
			
			InputStream ins = new FileInputStream(new File(Const.BACKUP_DIR + "/" + backupfile));
			InputSource is = new InputSource(ins);
			try {
				reader.parse(is);
			} finally {
				ins.close();
			}
			
			List<Map<String, String>> noteList = handler.getNoteList();
			NoteManager noteManager = new NoteManager(this);
			
			for (Map<String, String> map : noteList) {
				noteManager.restoreSDCardNote(map.get("title"), 
											  map.get("content"), 
											  map.get("note_extra"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void confirmDelete(final String backupfile) {
		new AlertDialog.Builder(this)
		.setTitle(R.string.dialog_title_delete_backup)
		.setMessage(R.string.dialog_message_delete_backup)
		.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			// Deletes the file and rebuilds the list from what remains in the directory.
			public void onClick(DialogInterface dialog, int which) {
				File backFile = new File(Const.BACKUP_DIR + "/" + backupfile);
				backFile.delete();
				loadBackupList();
			}
		})
		.setNegativeButton(R.string.button_cancel, null)
		.show();
	}

	protected void viewBackup(String fileName) {
		// open a activity:
		Intent i = new Intent(this, SDBackupDetailActivity.class);
		
		i.putExtra("backup_file", fileName);
		startActivity(i);
	}
	
	/**
	 * Runs from BackupTask.doInBackground. It reads all notes newest first and writes one note
	 * element per row inside an easynote root, with the note's fields as attributes and its
	 * content as text. It saves the result as "easynote-", then the current time in milliseconds,
	 * '-', the note count and ".xml", so loadBackupList can read the time and count back out of
	 * the name.
	 */
	protected void startBackup() {
		NoteManager noteManager = new NoteManager(this);
		final Cursor c = noteManager.getAllNotes(null, "modified_time DESC");
		if (c.getCount() == 0) {
			Toast.makeText(this, R.string.toast_no_note, Toast.LENGTH_SHORT).show();
		} else {
			
			/*
			 * Use XmlSerializer to generate XML... 
			 */
			XmlSerializer serializer = Xml.newSerializer();
			// The whole document is built in memory and written to disk only after serialisation
			// finishes.
			StringWriter writer = new StringWriter();
			
			try {
				serializer.setOutput(writer);
				serializer.startDocument("UTF-8", true);
				serializer.startTag("", "easynote");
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
				// Changing this name pattern would stop loadBackupList from parsing the time and
				// count.
				String backupFile = Const.BACKUP_DIR + "/easynote-" + System.currentTimeMillis()
										+ "-" + c.getCount() + ".xml";
				FileOutputStream fout = new FileOutputStream(backupFile);
				byte[] bytes = writer.toString().getBytes();
				try {
					fout.write(bytes);
				} finally {
					fout.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Posted to the UI thread because this method runs inside the background task.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(SDBackupHistoryActivity.this, R.string.toast_backup_failed,
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
		// Reached on every path, including after a caught exception.
		c.close();
	}
	
	/**
	 * Copies the cursor column named attr into an attribute of the same name on the current
	 * element.
	 */
	private void setAttribute(XmlSerializer serializer, Cursor c, String attr) throws IllegalArgumentException, 
			  IllegalStateException, IOException {
		serializer.attribute("", attr, c.getString(c.getColumnIndex(attr)));
	}

	/**
	 * Shows a non-cancellable progress dialog while startBackup runs, then reloads the list.
	 */
	class BackupTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog dialog;
		/**
		 * Set on the UI thread in onPreExecute and read in doInBackground; when false, the backup
		 * is skipped.
		 */
		private boolean sdcardUsable = true;
		
		public BackupTask() {
			this.dialog = new ProgressDialog(SDBackupHistoryActivity.this);
		}
		
		@Override
		protected void onPreExecute() {
			dialog.setCancelable(false);
			dialog.show();
			// If storage is not mounted, the user is told here and the backup is skipped, but
			// onPostExecute still dismisses the dialog and reloads the list.
			if (!Environment.getExternalStorageState().equals
					(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(SDBackupHistoryActivity.this,
						R.string.toast_sdcard_not_available, Toast.LENGTH_SHORT).show();
				sdcardUsable = false;
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			if (sdcardUsable) {
				startBackup();
			}			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			loadBackupList();
			super.onPostExecute(result);
		}
	}

}
