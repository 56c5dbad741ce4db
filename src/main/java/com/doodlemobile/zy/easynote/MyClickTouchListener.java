package com.doodlemobile.zy.easynote;

import android.view.MotionEvent;
import android.view.View;

/*
 * my button click and touch listener
 */
public abstract class MyClickTouchListener implements View.OnClickListener,
		View.OnTouchListener {
	/**
	 * Dims the background while pressed and restores it on release or cancel. Returning false lets the click
	 * still reach onClick. The view must have a background.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.getBackground().setAlpha(200);
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			v.getBackground().setAlpha(255);
		}
		return false;
	}

	@Override
	public abstract void onClick(View v);
}
