package com.doodlemobile.zy.easynote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() {
		StartupActivity a = Robolectric.buildActivity(StartupActivity.class).setup().get();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(EasyNoteMain.class.getName(), next.getComponent().getClassName());
		EasyNoteMain main = Robolectric.buildActivity(EasyNoteMain.class, next).setup().get();
		ShadowLooper.idleMainLooper();
		ListView lv = main.findViewById(R.id.main_listview);
		System.out.println("rows " + lv.getAdapter().getCount());
		for (Class<?> c : new Class<?>[]{EditNote.class}) {}
		Intent e = new Intent(main, EditNote.class).putExtra("ACTION_TYPE", "ACTION_ADD");
		Robolectric.buildActivity(EditNote.class, e).setup().get();
		System.out.println("enc " + com.rallario.doodleutils.AESEncrypt.getEncryptedBase64String("abc"));
	}
}
