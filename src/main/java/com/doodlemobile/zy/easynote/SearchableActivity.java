/*
 * Shows the notes that match a search query, which arrives as an ACTION_SEARCH intent either at
 * creation or later through onNewIntent. searchNote runs the query, binds a fresh adapter and
 * closes the cursor it replaces. Tapping a result opens the checklist editor or the plain editor.
 * If the note is locked and an app password exists, it goes through the password dialog first.
 * When any started activity returns, the last query is run again so edits show in the list, and
 * onDestroy closes the cursor still in use.
 */
package com.doodlemobile.zy.easynote;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

public class SearchableActivity extends MyBackgroundActivity {

    /**
     * Cursor that backs the list; each search replaces it, and the old one is closed only after
     * the new adapter is set.
     */
    private Cursor mCursor = null;
    private ListView mSearchResult;
    private int REQUEST_VIEW_NOTE = 1;
    /**
     * The last query, kept so refreshNote can run the same search again after a child activity
     * returns; it stays empty until a search intent arrives.
     */
    private String mQuery = "";
    private NoteManager mNoteManager = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        mNoteManager = new NoteManager(this);
        
        mSearchResult = (ListView) findViewById(R.id.searchResultList);
        
        mSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The note id is read from the row's hidden id view, which is bound to the "_id"
                // column.
                String noteId = ((TextView)view.findViewById(R.id.note_item_id)).getText().toString();
                boolean locked = mNoteManager.isLocked(noteId);
                String cryptedPassword = PreferenceManager
                        .getDefaultSharedPreferences(SearchableActivity.this).getString("app_password", null);
                // Only a stored password counts; a note that is locked while no password is set
                // opens without a prompt.
                boolean isPasswordSet = (cryptedPassword != null);
                
                if (locked && isPasswordSet) {
                    
                    verifyPassword(noteId);
                    
                    
                } else {
                    viewNote(noteId);
                }
            }
        });

        // A drawable with no bitmap replaces the list's default selector.
        mSearchResult.setSelector(new BitmapDrawable(getResources()));
        
        
        final Intent intent = getIntent();
        // Any launch without a search action leaves the list unbound and empty.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            mQuery = intent.getStringExtra(SearchManager.QUERY);
            searchNote(mQuery);
        }
        
        findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Opens the system search UI; a query submitted there comes back as an
                // ACTION_SEARCH intent.
                onSearchRequested();
                
            }
        });
        
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            mQuery = intent.getStringExtra(SearchManager.QUERY);
            searchNote(mQuery);
        }
        
    }

    /**
     * Picks the editor from the note's content rather than from any stored type flag, and tells it
     * to open in view mode through ACTION_TYPE.
     */
    protected void viewNote(String noteId) {
        if (Note.isChecklist(mNoteManager.getNoteContent(noteId))) {
            // it's a checklist
            Intent i = new Intent(getApplicationContext(),
                    EditChecklistActivity.class);
            i.putExtra("note_id", noteId);
            i.putExtra("ACTION_TYPE", "ACTION_VIEW_CHECKLIST");
            startActivityForResult(i, REQUEST_VIEW_NOTE);
        } else {
            Intent i = new Intent(getApplicationContext(), EditNote.class);
            i.putExtra("note_id", noteId);
            i.putExtra("ACTION_TYPE", "ACTION_VIEW");
            startActivityForResult(i, REQUEST_VIEW_NOTE);
        }
    }

    private final static int START_ACTIVITY_VERIFY_PASSWORD = 9;
    
    /**
     * The note id travels inside a bundle under "extra_color"; onActivityResult reads it back from
     * the same key, so the dialog must return that bundle in its result.
     */
    private void verifyPassword(String noteId) {
        Intent intent = new Intent(this, VerifyPasswordDialog.class);
        Bundle bundle = new Bundle();
        
        
        bundle.putString("note_id", noteId);
        
        intent.putExtra("extra_color", bundle);

        startActivityForResult(intent, START_ACTIVITY_VERIFY_PASSWORD);        
    }

    private void searchNote(String query) {
        Cursor oldCursor = mCursor;
        // These columns map to the view ids below by position, so both arrays must keep the same
        // order and length.
        String[] notePreview = new String[] { "_id",
                "title", "modified_time",
                "color", "locked",
                "reminder_time" };
        mCursor = mNoteManager.searchNote(query, notePreview);

        SimpleCursorAdapter notes = new MyCursorAdapter(this,
                R.layout.note_item, mCursor, notePreview, new int[] {
                        R.id.note_item_id, R.id.note_item_title,
                        R.id.note_item_modified_time, R.id.note_item_color,
                        R.id.note_item_locked, R.id.note_item_reminder }, 0);

        mSearchResult.setAdapter(notes);
        if (oldCursor != null) {
            oldCursor.close();
        }
        TextView noResultView = (TextView) findViewById(R.id.search_no_result);
        // With no match, the query is put in quotes inside the format string, so searching milk
        // shows the message with "milk".
        if (mCursor.getCount() == 0) {
            String formatString = getResources().getString(R.string.no_search_result);
            String finalString = String.format(formatString, "\"" + query + "\"");
            noResultView.setText(finalString);    
            noResultView.setVisibility(View.VISIBLE);
        } else {
            noResultView.setVisibility(View.GONE);
        }
        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful password check opens the note; other request codes and cancelled
        // results skip straight to the refresh.
        if (resultCode == RESULT_OK) {
            
            switch (requestCode) {
            
            case START_ACTIVITY_VERIFY_PASSWORD:
                
                
                String noteId = data.getBundleExtra("extra_color").getString("note_id");
                viewNote(noteId);
                break;
            }
        }
        // The refresh runs for every result, so changes made in an editor, such as a new title or
        // lock state, show up in the list.
        refreshNote();
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void refreshNote() {
        searchNote(mQuery);
    }

    @Override
    protected void onDestroy() {
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        super.onDestroy();
    }
}
