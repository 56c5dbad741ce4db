/*
 * Handles the install-referrer broadcast. It labels the referrer by whether its upper-cased text
 * contains REFERRER_DOODLE_SH and records that label as a Flurry event inside a short session of
 * its own.
 */
package com.doodlemobile.zy.easynote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class GAReceiver extends BroadcastReceiver {

	  static final String CAMPAIGN_KEY = "referrer";
	  static final String INSTALL_ACTION = "com.android.vending.INSTALL_REFERRER";
	  static final String REFERRER_DOODLE_SH = "DOOSH";
	  static final String REFERRER_NOT_DOODLE_SH = "NOT DOOSH";
	  
	  private static final String TAG = GAReceiver.class.getSimpleName();
	  
	  @Override
	  public void onReceive(Context ctx, Intent intent) {

	    String campaign = intent.getStringExtra(CAMPAIGN_KEY);
	    // Other actions, and installs without a referrer extra, are ignored.
	    if (INSTALL_ACTION.equals(intent.getAction()) && campaign != null) {
	      try {
	        HashMap<String, String> map = new HashMap<String, String>();
	        // Upper-casing the campaign makes the match case-insensitive.
	        if (campaign.toUpperCase().contains(REFERRER_DOODLE_SH)) {
	        	map.put("key_install_referrer", REFERRER_DOODLE_SH);
	        } else {
	        	map.put("key_install_referrer", REFERRER_NOT_DOODLE_SH);
	        }
	        // A session is opened and closed around the single event because no activity session
	        // exists here. Any exception is only logged, so the receiver does not throw.
	        FlurryAgent.onStartSession(ctx, "YOUR_FLURRY_API_KEY");
	        FlurryAgent.logEvent("install_referrer", map);
	        FlurryAgent.onEndSession(ctx);
	      } catch (Exception e) {
	          Log.e(TAG, "Error logging install campaign.");
	        }
	    }
	  }
	}
