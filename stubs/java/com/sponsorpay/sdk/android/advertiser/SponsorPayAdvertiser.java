// Stand-in for the SponsorPay advertiser-tracking SDK: only logs the call, sends nothing.
package com.sponsorpay.sdk.android.advertiser;

import android.content.Context;
import android.util.Log;

public class SponsorPayAdvertiser {
	private static final String TAG = "SponsorPayAdvertiser";

	public static void register(Context context) {
		Log.d(TAG, "register");
	}
}
