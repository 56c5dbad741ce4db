/*
 * Sends a user feedback report to a server as a POST. feedback copies the app name and every
 * non-null field of the Feedback object into a parameter map under fixed keys, then passes the map
 * to HttpRequestHelper.doPost. It returns true unless the object is null or the post throws an
 * IOException.
 */
package com.doodlemobile.zy.helper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FeedbackApi {
	// The system property "feedback.url" points the reports at another server, such as the replacement in stubs/.
	private static final String FEEDBACK_URL = System.getProperty("feedback.url", "http://203.0.113.10:8000/api/feedback/");
	private static final String APP_NAME = "app_name";
	private static final String AUTHOR = "author";
	private static final String SEX = "sex";
	private static final String CITY = "city";
	private static final String ADDRESS = "address";
	private static final String COUNTRY = "country";
	private static final String MOBILE = "mobile";
	private static final String WEBSITE = "website";
	private static final String EMAIL = "email";
	private static final String SUBJECT = "subject";
	private static final String FEEDBACK = "feedback";
	
	public static boolean feedback(Feedback feedback) {
		if (feedback == null) return false;
		
		Map<String, String> params = new HashMap<String, String>();
		// The app name is always added, even when it is null; the other fields are sent only when
		// they are set.
		params.put(APP_NAME, feedback.getAppName());
		if (feedback.getAuthor() != null) params.put(AUTHOR, feedback.getAuthor());
		if (feedback.getSex() != null) params.put(SEX, feedback.getSex().toString());
		if (feedback.getCity() != null) params.put(CITY, feedback.getCity());
		if (feedback.getAddress() != null) params.put(ADDRESS, feedback.getAddress());
		if (feedback.getCountry() != null) params.put(COUNTRY, feedback.getCountry());
		if (feedback.getMobile() != null) params.put(MOBILE, feedback.getMobile());
		if (feedback.getWebsite() != null) params.put(WEBSITE, feedback.getWebsite());
		if (feedback.getEmail() != null) params.put(EMAIL, feedback.getEmail());
		if (feedback.getSubject() != null) params.put(SUBJECT, feedback.getSubject());
		if (feedback.getFeedback() != null) params.put(FEEDBACK, feedback.getFeedback());
		
		try {
			(new HttpRequestHelper()).doPost(FEEDBACK_URL, params);
		} catch (IOException e) {
			return false;
		}
		return true;
	}
}
