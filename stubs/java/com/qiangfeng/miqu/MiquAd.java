// Stand-in for the Miqu ad SDK: shows no ad, only logs the calls.
package com.qiangfeng.miqu;

import android.app.Activity;
import android.util.Log;

public class MiquAd {
	private static final String TAG = "MiquAd";
	private static final MiquAd INSTANCE = new MiquAd();

	private MiquAd() {
	}

	public static MiquAd getInstance() {
		return INSTANCE;
	}

	public void initMiqu(Activity activity) {
		Log.d(TAG, "initMiqu");
	}

	public void showMiquAdBottom() {
		Log.d(TAG, "showMiquAdBottom");
	}
}
