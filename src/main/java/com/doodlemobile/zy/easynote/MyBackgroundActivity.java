/*
 * Wraps every layout a subclass sets inside the my_background layout, so each screen is drawn over
 * the shared background.
 */
package com.doodlemobile.zy.easynote;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows each screen's content over MyBackground, which draws the background chosen in Settings.
 * Nothing is set in onCreate, so subclasses may still request window features after super.onCreate.
 */
public class MyBackgroundActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		View background = getLayoutInflater().inflate(R.layout.my_background, null);
		ViewGroup content = (ViewGroup) background.findViewById(R.id.my_background);
		// Passing true attaches the inflated layout to the my_background group, so its layout
		// params come from that container.
		getLayoutInflater().inflate(layoutResID, content, true);
		super.setContentView(background);
	}
}
