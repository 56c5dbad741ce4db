/*
 * Robolectric tests of the search results screen. Each test stores notes through the AppTest
 * helpers and starts the activity that the manifest names as EasyNoteMain's default searchable,
 * using an ACTION_SEARCH intent. It then reads row titles straight from the result list's adapter
 * and clicks rows by title to see which editor, or the password dialog, each row would start. The
 * first test covers case-insensitive matching on title or body, a locked note behind a set
 * password, and the no-result message. The second covers a locked note when no password is set.
 */
package com.doodlemobile.zy.easynote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class SearchTest extends AppTest {

	/** The search intent the system sends to the activity EasyNoteMain names as its default searchable. */
	private SearchableActivity search(String query) throws Exception {
		// The meta-data value is appended to the package name, so it must be a dot-led name
		// relative to the package; otherwise the class name is wrong and the resolve check below
		// fails.
		String name = app.getPackageManager().getActivityInfo(new ComponentName(app, EasyNoteMain.class),
				PackageManager.GET_META_DATA).metaData.getString("android.app.default_searchable");
		Intent i = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)
				.setClassName(app, app.getPackageName() + name);
		// The intent names its class explicitly, so this only passes if the manifest declares that
		// activity.
		assertNotNull(app.getPackageManager().resolveActivity(i, 0));
		// The class is loaded from the resolved name, so the cast fails if the manifest ever
		// points at an activity other than SearchableActivity.
		return (SearchableActivity) start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
	}

	private static ListView list(Activity a) {
		return a.findViewById(R.id.searchResultList);
	}

	private static String title(ListView lv, int i) {
		// getView with a null convertView builds a fresh row each call, so this reads how the
		// adapter binds row i, whatever is on screen.
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.note_item_title)).getText().toString();
	}

	private static Intent open(Activity a, String title) {
		ListView lv = list(a);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (title.equals(title(lv, i))) {
				// The adapter's own item id is passed, so the click listener gets the same values
				// as a real tap; idle() runs before next(a) collects the intent the click started.
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getAdapter().getItemId(i));
				idle();
				return next(a);
			}
		// A missing title fails here and names the row, not later with a null intent.
		throw new AssertionError("no row " + title);
	}

	private static void assertOpens(Intent i, Class<?> c, String action, String id) {
		assertEquals(c.getName(), target(i));
		assertEquals(action, i.getStringExtra("ACTION_TYPE"));
		assertEquals(id, i.getStringExtra("note_id"));
	}

	@Test
	public void searchListsMatchesAndOpensThem() throws Exception {
		// The password must be set before locking; the second test shows that a lock without a
		// password does not guard the note.
		setPassword("1234");
		String text = addNote("Shopping", "buy MILK", "1");
		String list = addNote("Milk run", checklist("shop"), "2");
		addNote("Other", "nothing", "3");
		// "milky way" matches only through the body, while "Milk run" matches only through its
		// title, since its body is the checklist "shop".
		String secret = addNote("Secret", "milky way", "4");
		notes.lockNote(secret);

		SearchableActivity a = search("mIlK");
		ListView lv = list(a);
		Set<String> found = new HashSet<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			found.add(title(lv, i));
		// Compared as a set, so row order is not checked; "Other" must be absent because neither
		// its title nor its body contains milk.
		assertEquals(Set.of("Shopping", "Milk run", "Secret"), found);
		// The no-result view stays hidden while the list has rows.
		assertEquals(View.GONE, a.findViewById(R.id.search_no_result).getVisibility());

		assertOpens(open(a, "Shopping"), EditNote.class, "ACTION_VIEW", text);
		assertOpens(open(a, "Milk run"), EditChecklistActivity.class, "ACTION_VIEW_CHECKLIST", list);
		// A locked row does not open the editor itself; it starts VerifyPasswordDialog and waits
		// for that dialog's result.
		Intent verify = open(a, "Secret");
		assertEquals(VerifyPasswordDialog.class.getName(), target(verify));
		Activity v = start(VerifyPasswordDialog.class, verify);
		((EditText) v.findViewById(R.id.verify_password_edit)).setText("1234");
		click(v.findViewById(R.id.verify_password_ok));
		assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
		// The dialog's result is handed back to the search activity by hand with receiveResult;
		// only after that does the editor open on the secret note.
		shadowOf(a).receiveResult(verify, Activity.RESULT_OK, shadowOf(v).getResultIntent());
		idle();
		assertOpens(next(a), EditNote.class, "ACTION_VIEW", secret);

		TextView none = search("xyz").findViewById(R.id.search_no_result);
		assertEquals(View.VISIBLE, none.getVisibility());
		// The query is put in quotes and then formatted into the string, so xyz appears as "xyz"
		// in the message.
		assertEquals(String.format(str(R.string.no_search_result), "\"xyz\""), none.getText().toString());
	}

	@Test
	public void lockedResultOpensDirectlyWithoutPassword() throws Exception {
		// No password is set here, so lockNote marks the note but the row shows no lock icon and
		// opens the editor without asking.
		String secret = addNote("Secret", "x", "4");
		notes.lockNote(secret);
		SearchableActivity a = search("secret");
		assertEquals(View.GONE, list(a).getAdapter().getView(0, null, list(a)).findViewById(R.id.note_item_locked).getVisibility());
		assertOpens(open(a, "Secret"), EditNote.class, "ACTION_VIEW", secret);
	}
}
