/*
 * Holds one note's fields as strings whose defaults match the table defaults, and defines
 * checklist markup: a checklist is content wrapped in the outer tags, made of items wrapped by
 * checklistItem.
 */
package com.doodlemobile.zy.easynote;

public class Note {
	String mId = null;
	String mTitle = "";
	String mContent;
	/**
	 * Taken when the object is built; the modified time starts equal to it.
	 */
	String mCreatedTime = "" + System.currentTimeMillis();
	String mModifiedTime = mCreatedTime;
	String mColor = "2";
	String mReminderTime = "-1";
	String mLocked = "0";
	String mBackupTime = "0";
	
	public static boolean isChecklist(String content) {
		return content.startsWith("[easynote-checklist]")
				&& content.endsWith("[/easynote-checklist]");
	}

	public static String checklistItem(String str) {
		if (str == null)
			str = "";
		// For example, "milk" becomes [easynote-checklist-item]milk[/easynote-checklist-item], and
		// null gives an empty item.
		return "[easynote-checklist-item]" + str
				+ "[/easynote-checklist-item]";
	}
}
