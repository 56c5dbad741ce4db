/*
 * Holds the fields of one feedback report. Only the app name, set at construction, and the
 * feedback text are assigned here, so every other getter returns null.
 */
package com.doodlemobile.zy.helper;

/**
 * One feedback report; FeedbackApi sends each field that is set.
 */
public class Feedback {
	/**
	 * Sex is an enum, so getSex returns either null or one of these two constants.
	 */
	public enum Sex { MALE, FEMALE }

	private String mAppName;
	private String mAuthor;
	private Sex mSex;
	private String mCity;
	private String mAddress;
	private String mCountry;
	private String mMobile;
	private String mWebsite;
	private String mEmail;
	private String mSubject;
	private String mFeedback;

	public Feedback(String appName) {
		mAppName = appName;
	}

	public void setFeedback(String feedback) {
		mFeedback = feedback;
	}

	public String getAppName() { return mAppName; }
	public String getAuthor() { return mAuthor; }
	public Sex getSex() { return mSex; }
	public String getCity() { return mCity; }
	public String getAddress() { return mAddress; }
	public String getCountry() { return mCountry; }
	public String getMobile() { return mMobile; }
	public String getWebsite() { return mWebsite; }
	public String getEmail() { return mEmail; }
	public String getSubject() { return mSubject; }
	public String getFeedback() { return mFeedback; }
}
