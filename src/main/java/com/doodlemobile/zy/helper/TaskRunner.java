/*
 * Work unit for ProgressAsyncTask: run holds the background work, and afterRun is an optional hook
 * that does nothing by default.
 */
package com.doodlemobile.zy.helper;

public abstract class TaskRunner {
	public abstract void run();
	
	public void afterRun() {
		
	}
}
