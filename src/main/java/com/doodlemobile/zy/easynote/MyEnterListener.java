package com.doodlemobile.zy.easynote;

import android.view.KeyEvent;
import android.view.View;

/*
 * my enter key listener
 */
public abstract class MyEnterListener implements View.OnKeyListener {
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Fires once, on the release of Enter, and consumes the press too so the view never
		// handles Enter itself.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (event.getAction() == KeyEvent.ACTION_UP)
				onEnter();
			return true;
		}
		return false;
	}

	public abstract void onEnter();
}
