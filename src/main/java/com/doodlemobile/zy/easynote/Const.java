/*
 * Shared constants: intent extra keys and action values, preference keys, note color and
 * background codes, date patterns, broadcast actions, backup locations and the tags that mark a
 * checklist inside note text. Most are literals. Several are computed when the class is first
 * initialized: checkbox levels and backup period labels come from app resources, and the backup
 * directory comes from external storage. So MyApplication.getContext() must return a working
 * context before any member of Const is first used.
 */
package com.doodlemobile.zy.easynote;

import android.os.Environment;

import com.doodlemobile.zy.helper.ResourceHelper;

public class Const {
	public static final String PACKAGE_NAME = "com.doodlemobile.zy.easynote";
	public static final String ROOT_TAG = "easynote";
	public static final String NOTE_TAG = "note";
	public static final String NOTE_NAMESPACE = "";
	
	public static final String PREF_FIRST_START = "first_start";
	public static final String PREF_WIDGET_NOTE = "PREF_WIDGET_NOTE_";
	
	/**
	 * This reads integer resources during class initialization, so the application context must
	 * already be set.
	 */
	public static final int LEVEL_CHECKBOX_CHECKED = MyApplication.getContext().getResources().getInteger(R.integer.checkbox_checked);
	public static final int LEVEL_CHECKBOX_UNCHECKED = MyApplication.getContext().getResources().getInteger(R.integer.checkbox_unckecked);
	
	public static final String EXTRA_REMINDER_TIME = "reminder_time";
	public static final String EXTRA_COLOR = "extra_color";
	public static final String EXTRA_NOTE_ID = "note_id";

	public static final String EXTRA_BACKUP_FILE = "backup_file";
	public static final String EXTRA_PROMPT_TITLE = "extra_title";
	public static final String EXTRA_PROMPT_TEXT = "prompt_text";
	public static final String EXTRA_PROMPT_ORIGIN = "prompt_origin_message";
	public static final String EXTRA_LEFT = "extra_left";
	public static final String EXTRA_TOP = "extra_top";
	public static final String EXTRA_INTENT_FROM = "intent_from";
	public static final String EXTRA_AUTO_BACKUP_PERIOD = "auto_backup_period";
	public static final String EXTRA_BACKUP_RESTORE_PROGRESS = "extra_backup_restore_progress";
	public static final String EXTRA_BUNDLE_PASSWORD = "extra_color";
	
	public static final String EXTRA_BACKUP_PROGRESS = "EXTRA_BACKUP_PROGRESS";
	
	/**
	 * Values 2 and 3 stay clear of Activity.RESULT_OK (-1), RESULT_CANCELED (0) and
	 * RESULT_FIRST_USER (1).
	 */
	public static final int RESULT_REMOVE_REMINDER = 2;
	public static final int RESULT_SET_REMINDER = 3;
	
	/**
	 * AddWidgetProvider sends this as the EXTRA_INTENT_FROM value on its add-note button.
	 */
	public static final String ADD_NOTE_WIDGET = "add_note_widget";
	public static final String ADD_CHECKLIST_WIDGET = "add_checklist_widget";

	/**
	 * Colors are string codes "1" to "6". Yellow and the default share "1", so the default color
	 * is yellow.
	 */
	public static final String COLOR_YELLOW = "1";
	public static final String COLOR_DEFAULT = "1";
	public static final String COLOR_GREEN = "2";
	public static final String COLOR_BLUE = "3";
	public static final String COLOR_VIOLET = "4";
	public static final String COLOR_WHITE = "5";
	public static final String COLOR_RED = "6";
	
	/**
	 * ACTION_TYPE is the extra key, and the constants below are its values. Only the string values
	 * travel in intents, and some differ from the constant names, such as "ACTION_ADD" for
	 * ACTION_ADD_NOTE. Compare by value when matching them.
	 */
	public static final String ACTION_TYPE = "ACTION_TYPE";
	public static final String ACTION_VIEW_NOTE = "ACTION_VIEW";
	public static final String ACTION_VIEW_CHECKLIST = "ACTION_VIEW_CHECKLIST";
	public static final String ACTION_ADD_NOTE = "ACTION_ADD";
	public static final String ACTION_ADD_CHECKLIST = "ACTION_ADD_CHECKLIST";
	public static final String ACTION_START_BACKUP = "ACTION_START_BACKUP";
	public static final String ACTION_VIEW_BACKUP_PROGRESS = "ACTION_VIEW_BACKUP_PROGRESS";
	public static final String ACTION_START_RESTORE = "ACTION_START_RESTORE";
	public static final String ACTION_SET_PASSWORD = "SET_NEW_PASSWORD";
	public static final String ACTION_PERPARE_SERVER_NOTES = "ACTION_PERPARE_SERVER_NOTES";
	
	public static final String STATE_RESTORING = "restoring";
	public static final String STATE_BACKUPPING = "backup";
	public static final String STATE_IDLE = "idle";
	
	/**
	 * The default level equals the wooden level (1), so the wooden background is the default.
	 */
	public static final int BG_LEVEL_DEFAULT = 1;
	public static final int BG_LEVEL_APPLE_BLACK = 0;
	public static final int BG_LEVEL_WOODEN = 1;
	public static final int BG_LEVEL_BROWN_CHECK = 2;

	/**
	 * These mirror the BG_LEVEL_* numbers one for one.
	 */
	public static final int BACKGROUND_APPLE_BLACK = 0;
	public static final int BACKGROUND_WOODEN = 1;
	public static final int BACKGROUND_BROWN_CHECK = 2;
	
	public static final int LEVEL_HAS_ALARM = 4;
	public static final int LEVEL_NO_ALARM = 3;
	public static final int LEVEL_LOCK = 4;
	public static final int LEVEL_NO_LOCK = 3;
	
	/**
	 * BootReceiver reads this as epoch milliseconds, with a default of 0.
	 */
	public static final String PREF_LAST_AUTO_SDBACKUP = "last_auto_sdbackup";
	public static final String PREF_LAST_SORT_ORDER = "last_sort";
	public static final String PREF_LAST_BACKUP = "last_backup";
	public static final String PREF_LAST_RESTORE = "last_restore";
	
	public static final String PREF_APP_PASSWORD = "app_password";
	public static final String PREF_REQUIRE_PASSWORD_START = "use_password_app";
	/**
	 * BootReceiver reads this flag, and the period key below, to decide whether to run and
	 * schedule automatic SD backups.
	 */
	public static final String PREF_AUTO_BACKUP = "auto_backup";
	public static final String PREF_AUTO_SDBACKUP_PERIOD = "auto_sdbackup_period";

	public static final String PREF_USE_24HOUR = "usr_24_hour";
	public static final String PREF_DEFAULT_COLOR = "default_color";
	
	public static final String PREF_BG_LEVEL = "background_level";
	public static final String PREF_USER_MAIL = "user_mail";
	public static final String PREF_OAUTH_TOKEN = "oauth_token";
	public static final String PREF_OAUTH_TOKEN_SECRET = "oauth_token_secret";
	
	/**
	 * These are localized labels from string resources, resolved in the locale active when Const
	 * is loaded. BootReceiver compares the stored period preference against the weekly label.
	 */
	public static final String AUTO_BACKUP_PERIOD_WEEKLY = ResourceHelper.getString(R.string.text_auto_backup_weekly); 
	public static final String AUTO_BACKUP_PERIOD_DAILY = ResourceHelper.getString(R.string.text_auto_backup_daily); 

	/**
	 * The 12-hour patterns use hh with the a marker, and the 24-hour ones use HH. Example: 14:05
	 * formats as "02:05 PM" in an English locale, or as "14:05".
	 */
	public static final String EDIT_MODIFIED_TIME_FORMAT_12 = "yyyy.MM.dd hh:mm a";
	public static final String EDIT_MODIFIED_TIME_FORMAT_24 = "yyyy.MM.dd HH:mm";
	public static final String CHECKLIST_TITLE_TIME_FORMAT_12 = "hh:mm a";
	public static final String CHECKLIST_TITLE_TIME_FORMAT_24 = "HH:mm";
	public static final String SDBACKUP_ITEM_TIME_FORMAT_12 = "yyyy-MM-dd hh:mm a";
	public static final String SDBACKUP_ITEM_TIME_FORMAT_24 = "yyyy-MM-dd HH:mm";
	
	public static final String BROADCAST_UPDATE_WIDGETS = "broadcast_update_widgets";
	public static final String BROADCAST_REFRESH_NOTES = "broadcast_update_widgets";
	
	public static final String BROADCAST_BACKUP_ERROR= "broadcast_backup_error";
	public static final String BROADCAST_BACKUP_FINISH = "broadcast_backup_finish";
	public static final String MESSAGE_BACKUP_ERROR = "message_backup_error";
	public static final String MESSAGE_BACKUP_FINISH = "message_backup_finish";
	
	public static final String BROADCAST_RESTORE_ERROR= "broadcast_restore_error";
	public static final String BROADCAST_RESTORE_FINISH = "broadcast_restore_finish";
	public static final String MESSAGE_RESTORE_ERROR = "message_restore_error";
	public static final String MESSAGE_RESTORE_FINISH = "message_restore_finish";
	public static final String BROADCAST_BACKUP_RESTORE = "android.intent.action.BACKUP_RESTORE_RECEIVER";
	
	public static final String APP_NAME = "EasyNote";
	public static final String SERVER_FOLDER = APP_NAME;
	/**
	 * This is built once at class load as the external storage path followed by "/EasyNote".
	 */
	public static final String BACKUP_DIR = Environment.getExternalStorageDirectory().getPath() + "/" + APP_NAME;
	public static final String KEY_NOTE_EXTRA = "note_extra";
	/**
	 * "autoeasynote-" does not start with "easynote-", so a startsWith test for manual backups
	 * does not match automatic ones.
	 */
	public static final String BACKUP_FILE_PREFIX ="easynote-";
	public static final String AUTO_BACKUP_FILE_PREFIX ="autoeasynote-";
	
	public static final int ALARM_AUTO_UPDATE = 0;
	public static final String KEY_AUTH_VALUES = "auth_values";

	/**
	 * AddWidgetProvider passes this to FlurryAgent.onStartSession.
	 */
	public static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";
	public static final String NOTE_WIDGET_TITLE = "note_widget_title";
	public static final String NOTE_WIDGET_CONTENT = "note_widget_title";
	public static final String NOTE_WIDGET_HOME = "note_widget_home";	
	
	/**
	 * The start and end tags wrap the whole checklist and each of its items within a note's text.
	 */
	public static final String CHECKLIST_END_TAG = "[/easynote-checklist]";
	public static final String CHECKLIST_START_TAG = "[easynote-checklist]";
	public static final String CHECKLIST_ITEM_START_TAG = "[easynote-checklist-item]";
	public static final String CHECKLIST_ITEM_END_TAG = "[/easynote-checklist-item]";
	public static final String CHECKLIST_ITEM_CHECKED_TAG = "[easynote-checklist-item-checked]";
	/**
	 * These are map keys for an item's checked state and its text. The checked state is stored as
	 * "1" or "0".
	 */
	public static final String CHECKLIST_ITEM_CHECKED = "item_checked";
	public static final String CHECKLIST_ITEM_CONTENT= "item_content";
	public static final String CHECKLIST_ITEM_CHECKED_TRUE = "1";
	public static final String CHECKLIST_ITEM_CHECKED_FALSE = "0";
	/**
	 * Hex color strings: gray for checked items, black for unchecked.
	 */
	public static final String CHECKLIST_ITEM_CHECKED_COLOR = "#666666";
	public static final String CHECKLIST_ITEM_UNCHECKED_COLOR = "#000000";

}
