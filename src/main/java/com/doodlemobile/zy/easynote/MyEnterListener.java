package com.doodlemobile.zy.easynote;

import android.view.KeyEvent;
import android.view.View;

/*
 * my enter key listener
 */
public abstract class MyEnterListener implements View.OnKeyListener {
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Fires on every Enter key event, press and release alike, and consumes it so the view
		// never handles Enter itself.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			onEnter();
			return true;
		}
		return false;
	}

	public abstract void onEnter();
}
