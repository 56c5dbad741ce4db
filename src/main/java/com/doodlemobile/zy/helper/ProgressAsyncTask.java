/*
 * Runs a TaskRunner on a background thread, optionally behind a progress dialog that cannot be
 * cancelled. onPreExecute shows the dialog, doInBackground calls run on a worker thread, and
 * onPostExecute calls afterRun on the main thread before dismissing the dialog.
 */
package com.doodlemobile.zy.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public class ProgressAsyncTask extends AsyncTask<Void, Void, Void> {
	private ProgressDialog mProgressDialog;
	private TaskRunner mRunner;
	private boolean mShowProgress;
	
	public ProgressAsyncTask(Context context, TaskRunner runner) {
		mRunner = runner;
		mProgressDialog = new ProgressDialog(context);
		mShowProgress = true;
	}
	
	public ProgressAsyncTask(Context context, TaskRunner runner, boolean showProgress) {
		mRunner = runner;
		mShowProgress = showProgress;
		// With showProgress false no dialog is created, which is why every use of mProgressDialog
		// checks mShowProgress first.
		if (mShowProgress)
			mProgressDialog = new ProgressDialog(context);
	}

	@Override
	protected Void doInBackground(Void... params) {
		mRunner.run();
		return null;
	}
	
	@Override
    protected void onPostExecute(Void result) {
		mRunner.afterRun();
		if (mShowProgress)
			mProgressDialog.dismiss();
	}
	
	@Override
	protected void onPreExecute() {
		if (mShowProgress) {
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
	}

}
