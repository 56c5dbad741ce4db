package com.doodlemobile.zy.easynote;

import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class GAReceiverTest extends AppTest {

	private String referrerLogged(String referrer) {
		// Clearing the log first stops a line from an earlier broadcast being returned; null means
		// no install_referrer line was logged.
		ShadowLog.clear();
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", referrer));
		idle();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
			if (item.msg.contains("install_referrer"))
				return item.msg;
		return null;
	}

	@Test
	public void installReferrerIsLoggedByBucket() {
		assertTrue(referrerLogged("utm_source=doosh_campaign").contains("key_install_referrer=DOOSH}"));
		assertTrue(referrerLogged("utm_source=other").contains("key_install_referrer=NOT DOOSH}"));
	}
}
