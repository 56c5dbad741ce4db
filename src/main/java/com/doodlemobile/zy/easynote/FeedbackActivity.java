/*
 * Collects a feedback message and an optional email, adds the device model and OS version, and
 * sends it through FeedbackApi inside a ProgressAsyncTask. On completion it thanks the user and
 * closes. Nothing is sent if the message is empty or no network is available.
 */
package com.doodlemobile.zy.easynote;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.doodlemobile.zy.helper.Feedback;
import com.doodlemobile.zy.helper.FeedbackApi;
import com.doodlemobile.zy.helper.ProgressAsyncTask;
import com.doodlemobile.zy.helper.TaskRunner;

public class FeedbackActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		findViewById(R.id.feedback_submit).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.feedback_submit) {
			String content = ((EditText)findViewById(R.id.feedback_content)).getText().toString().trim();
			String email = ((EditText)findViewById(R.id.feedback_email)).getText().toString();
			// Only the message is trimmed; an empty message shows a toast and sends nothing.
			if (content.length() == 0) {
				Toast.makeText(this, R.string.toast_feedback_empty, Toast.LENGTH_SHORT).show();
			} else {
				// Without an email the result is the message, a line of dashes, then " FROM " plus
				// the model, "------" and "OS Version: Android " plus the release.
				content += "----------------------------";
				if (email.length() != 0) {
					content += "Sender email: " + email + "------";
				}
				content += " FROM " + Build.MODEL + "------" + "OS Version: Android " + Build.VERSION.RELEASE;
				sendFeedback(content);
			}
		}
	}
	
	private void sendFeedback(final String content) {
		// With no usable network, a toast is shown and no task is started.
		if (!isNetworkConnected()) {
			Toast.makeText(this, R.string.toast_no_network, Toast.LENGTH_SHORT).show();
			return;
		}
		// run holds the upload, and afterRun shows the thanks and finishes the activity;
		// ProgressAsyncTask calls both.
		TaskRunner mRunner = new TaskRunner() {
			@Override
			public void run() {
				Feedback feedback = new Feedback("EasyNote");
				feedback.setFeedback(content);
				FeedbackApi.feedback(feedback);
			}

			@Override
			public void afterRun() {
				super.afterRun();
				Toast.makeText(FeedbackActivity.this, R.string.toast_feedback_thank, Toast.LENGTH_SHORT).show();
				FeedbackActivity.this.finish();
			}
		};
		ProgressAsyncTask task = new ProgressAsyncTask(this, mRunner, true);
		task.execute();
	}
	
	public boolean isNetworkConnected() {
        ConnectivityManager conManager = 
        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no active network, which counts as not
        // connected.
        if (networkInfo != null) {
            return networkInfo.isAvailable();
        }
        return false;
    }

}
