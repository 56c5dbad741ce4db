/*
 * Shows the notes inside one backup XML file, chosen by file name, and lets the user open or
 * restore them. onCreate builds the file path from the "backup_file" extra. A ProgressAsyncTask
 * then runs loadNotes, which fills mNoteHandler through a SAX parse, and afterwards runs
 * showNotes, which binds that handler's list to the ListView, so showNotes depends on loadNotes
 * having run first. A row click reads the note back out of the row's views and opens
 * SDBackupNoteActivity; for a locked note, when an app password is set, it goes through
 * VerifyPasswordDialog first. Restore all writes each parsed note through NoteManager.
 */
package com.doodlemobile.zy.easynote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.doodlemobile.zy.helper.ProgressAsyncTask;
import com.doodlemobile.zy.helper.TaskRunner;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SDBackupDetailActivity extends Activity {
	/**
	 * Full path of the backup being shown: Const.BACKUP_DIR, a '/', and the file name passed by
	 * the caller.
	 */
	private String mBackupFile;
	
	/**
	 * Holds the parsed notes; loadNotes sets it, and showNotes and confirmRestoreAll read it
	 * later.
	 */
	private NoteXmlHandler mNoteHandler;	
	private ListView mListView = null;
	
	/**
	 * Request code that onActivityResult matches to recognise the reply from the password check.
	 */
	private int START_ACTIVITY_VERIFY_PASSWORD = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sdbackup_detail_layout);
		mBackupFile = Const.BACKUP_DIR + "/" + getIntent().getStringExtra("backup_file");
		
		initViews();
		
        // run loads and afterRun displays, so the list is bound only after parsing has been
        // attempted.
        TaskRunner runner = new TaskRunner() {
			@Override
			public void run() {
				loadNotes();
			}
			
			@Override
			public void afterRun() {
				showNotes();
			}
        };
        
        new ProgressAsyncTask(this, runner).execute();
	}
	
	private void initViews() {
		mListView = (ListView) findViewById(R.id.backup_detail_listview);
		mListView.setOnItemClickListener(new OnItemClickListener () {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FlurryAgent.logEvent("btn_sdbackdetail_item_clicked");
				itemClicked(view);
			}
		});
		
		findViewById(R.id.backup_detail_restore_all).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				restoreAllNotes();
			}
		});
	}
	
	/**
	 * Parses the whole backup file into a fresh NoteXmlHandler. The stream is closed in finally
	 * even if parsing throws, and any exception is only printed.
	 */
	private void loadNotes() {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			mNoteHandler = new NoteXmlHandler();
			reader.setContentHandler(mNoteHandler);
			
			InputStream ins = new FileInputStream(new File(mBackupFile));
			InputSource is = new InputSource(ins);
			try {
				reader.parse(is);
			} finally {
				ins.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks for confirmation first. Only the OK button starts a progress task that calls
	 * confirmRestoreAll; Cancel just closes the dialog.
	 */
	private void restoreAllNotes() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.text_restore_all)
		.setMessage(R.string.dialog_message_restore_all_notes)
		.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
		        TaskRunner runner = new TaskRunner() {
					@Override
					public void run() {
						confirmRestoreAll();
					}
		        };
		        
		        new ProgressAsyncTask(SDBackupDetailActivity.this, runner).execute();				
			}
		})
		.setNegativeButton(R.string.button_cancel, null)
		.show();
	}

	/**
	 * Maps each note's "title", "content" and "note_extra" entries to the row's three text views;
	 * MySimpleAdapter then sets the lock and checklist icons for each row.
	 */
	private void showNotes() {
		SimpleAdapter adapter = new MySimpleAdapter(this, mNoteHandler.getNoteList(), 
				  R.layout.sdbackup_detail_item,
				  new String[] {"title", "content", "note_extra"},
				  new int[] {R.id.backup_detail_title, R.id.backup_detail_content, 
				  			 R.id.backup_detail_extra});
		mListView.setAdapter(adapter);
	}
	
	/**
	 * Takes the note from the clicked row's text views rather than from the list data, so the
	 * extra string must be bound to backup_detail_extra for the locked check to work.
	 */
	private void itemClicked(View v) {
		String title = ((TextView)v.findViewById(R.id.backup_detail_title))
							.getText().toString();
		String content = ((TextView)v.findViewById(R.id.backup_detail_content))
							.getText().toString();
		String extra = ((TextView)v.findViewById(R.id.backup_detail_extra))
							.getText().toString();
		
		String locked = getField(extra, "locked");
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String password = sp.getString("app_password", null);
		
		// A note counts as locked only if its extra says locked is "1" and a password is stored;
		// when no password is stored, locked notes open directly.
		if (locked.equals("1") && password != null) { 
			// The note travels in a bundle under "extra_color", and onActivityResult expects the
			// result intent to carry it back under the same key.
			Bundle bundle = new Bundle();
			bundle.putString("content", content);
			bundle.putString("title", title);
			bundle.putString("note_extra", extra);
			
			Intent intent = new Intent(this, VerifyPasswordDialog.class);
			intent.putExtra("extra_color", bundle);
			startActivityForResult(intent, START_ACTIVITY_VERIFY_PASSWORD);
		} else {
			viewNote(title, content, extra);
		}
	}

	private void viewNote(String title, String content, String extra) {
		Intent i = new Intent(this, SDBackupNoteActivity.class);
		i.putExtra("title", title);
		i.putExtra("content", content);
		i.putExtra("note_extra", extra);
		startActivity(i);
	}
	
	/**
	 * Reuses the list parsed at start-up instead of reading the file again. It does not call
	 * hasNote, and an exception stops the loop after the notes already restored.
	 */
	private void confirmRestoreAll() {
		FlurryAgent.logEvent("btn_sdbackdetail_restore_ALL");
		try {
			List<Map<String, String>> noteList = mNoteHandler.getNoteList();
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful password check with the matching request code opens the note; any
		// other result is ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == START_ACTIVITY_VERIFY_PASSWORD) {
				Bundle bundle = data.getBundleExtra("extra_color");
				String content = bundle.getString("content");
				String title = bundle.getString("title");
				String extra = bundle.getString("note_extra");
				viewNote(title, content, extra);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Extends plain SimpleAdapter binding so each row also shows or hides a lock icon and a
	 * checklist icon.
	 */
	private class MySimpleAdapter extends SimpleAdapter {

		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
		}
		
        @Override  
        public View getView(int position, View convertView, ViewGroup parent) {  
            // Lets SimpleAdapter bind the texts first, then reads the bound extra and content back
            // from the row to decide both icons.
            View superView = super.getView(position, convertView, parent);
            
    		String extra = ((TextView)superView.findViewById(R.id.backup_detail_extra))
    							.getText().toString();
    		String locked = getField(extra, "locked");
    		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SDBackupDetailActivity.this);
    		String password = sp.getString("app_password", null);
    		
    		// Both branches set visibility explicitly because a recycled convertView may still
    		// carry the icon state of an earlier row.
    		if (locked.equals("1") && password != null) { 
    			superView.findViewById(R.id.backup_detail_lock).setVisibility(View.VISIBLE);
    		} else {
    			superView.findViewById(R.id.backup_detail_lock).setVisibility(View.GONE);
    		}
    		
			String content = ((TextView)superView.findViewById(R.id.backup_detail_content))
									.getText().toString();
			if (Note.isChecklist(content)) {
	    		superView.findViewById(R.id.backup_detail_checklist).setVisibility(View.VISIBLE);
			} else {
	    		superView.findViewById(R.id.backup_detail_checklist).setVisibility(View.GONE);
			}
            return superView; 
        } 
  
	}
	
	/**
	 * Returns the text that starts one separator character after field and runs up to the next
	 * ';'. For example, with des "locked=1;" the start is 0+6+1=7 and the result is "1". Only the
	 * first occurrence of field is used, and a value with no ';' after it makes substring throw.
	 */
	private String getField(String des, String field) {
		int fieldStart = des.indexOf(field) + field.length()+1;
		return des.substring(fieldStart, des.indexOf(";", fieldStart));
	}
}
