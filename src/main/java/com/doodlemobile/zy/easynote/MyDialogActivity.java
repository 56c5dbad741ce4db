/*
 * Base for dialog-style screens that removes the title bar before any subclass sets its content.
 */
package com.doodlemobile.zy.easynote;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * A dialog-style activity without a title; the dialog look comes from its theme in the manifest.
 */
public class MyDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before content is set, which subclasses do after
		// super.onCreate returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
