/*
 * Shows the app's settings screen, drawing each option from the default SharedPreferences onto a
 * MySettingsItem row. onCreate loads the preferences before initViews, which first paints every
 * row through the update* methods and then sends all row clicks to one MyPreferenceListener.
 * Toggles write the flipped value back at once and repaint their row. The password and backup
 * period are edited in child activities whose RESULT_OK replies onActivityResult handles. Color
 * and background are picked from two popups built on first use that share mPopupButtonListener,
 * which stores the choice, closes both popups and rewrites the default color.
 */
package com.doodlemobile.zy.easynote;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.doodlemobile.zy.helper.AlarmHelper;
import com.doodlemobile.zy.helper.Flurry;
import com.flurry.android.FlurryAgent;

public class SettingsActivity extends Activity {
    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell which child
     * activity is replying.
     */
    private static final int START_ACTIVITY_SET_PASSWORD = 1;
    private static final int START_ACTIVITY_SET_AUTO_BACKUP_PERIOD = 2;
    /**
     * Built on the first background click by setBackground and reused afterwards; null until then,
     * which the popup listener checks before dismissing.
     */
    private PopupWindow mBackgroundPopup;

    MySettingsItem mDefaultColorLayout = null;
    private String mColor;

    LinearLayout mSetPasswordLayout = null;
    MySettingsItem mPasswordStartup = null;
    LinearLayout mRateLayout = null;
    MySettingsItem mAboutLayout = null;
    LinearLayout mFeedbackLayout = null;
    MySettingsItem mUse24HourLayout = null;
    MySettingsItem mSetBackgroundView = null;
    MySettingsItem mBackupView = null;
    MySettingsItem mAutoBackupView = null;
    MySettingsItem mAutoBackupPeriod = null;
    /**
     * Built on the first color click by selectColor and reused; null until then.
     */
    private PopupWindow mColorPopup;

    /**
     * Assigned in onCreate before initViews runs, so every later method can read and write through
     * it.
     */
    private SharedPreferences mPref = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settings_layout);
        // Must come before initViews, because the update* calls inside it read preferences
        // straight away.
        mPref = PreferenceManager.getDefaultSharedPreferences(this);
        initViews();
    }

    /**
     * The casts assume the layout declares these ids with these view types; a mismatch throws
     * ClassCastException here, before any listener is attached.
     */
    private void initViews(){
        mSetPasswordLayout = (LinearLayout)findViewById(R.id.set_new_password_layout);
        mDefaultColorLayout = (MySettingsItem)findViewById(R.id.setting_default_color_layout);
        mPasswordStartup = (MySettingsItem)findViewById(R.id.require_password_on_start);
        mRateLayout = (LinearLayout)findViewById(R.id.rate_layout);
        mAboutLayout = (MySettingsItem)findViewById(R.id.about_layout);
        mFeedbackLayout = (LinearLayout)findViewById(R.id.settings_feedback);
        mUse24HourLayout = (MySettingsItem)findViewById(R.id.settings_use_24hour);
        mSetBackgroundView = (MySettingsItem)findViewById(R.id.settings_set_background);
        mBackupView = (MySettingsItem)findViewById(R.id.settings_backup);
        mAutoBackupView = (MySettingsItem)findViewById(R.id.settings_auto_backup);
        mAutoBackupPeriod = (MySettingsItem)findViewById(R.id.settings_auto_backup_period);

        // mColor is the in-memory copy of "default_color", a code from "1" to "5". It is "2"
        // (green) when nothing is stored yet. updateDefaultColor() draws it and writes it back.
        mColor = mPref.getString("default_color", "2");
        updateDefaultColor();
        updateBackground();
        updatePasswordStart();
        updateUse24Hour();
        updateAutoBackup();
        updateAppVersion();

        // One listener instance serves all eleven rows and tells them apart by view id in its
        // onClick.
        MyPreferenceListener mpl = new MyPreferenceListener();

        mDefaultColorLayout.setOnClickListener(mpl);
        mSetPasswordLayout.setOnClickListener(mpl);
        mPasswordStartup.setOnClickListener(mpl);
        mRateLayout.setOnClickListener(mpl);
        mAboutLayout.setOnClickListener(mpl);
        mFeedbackLayout.setOnClickListener(mpl);
        mUse24HourLayout.setOnClickListener(mpl);
        mSetBackgroundView.setOnClickListener(mpl);
        mBackupView.setOnClickListener(mpl);
        mAutoBackupView.setOnClickListener(mpl);
        mAutoBackupPeriod.setOnClickListener(mpl);
    }

    /**
     * The startup-password toggle is usable only once "app_password" exists. With no password it
     * is disabled, greyed to #777777 and shown unchecked whatever "use_password_app" holds;
     * otherwise its checkbox mirrors that flag.
     */
    private void updatePasswordStart() {
        String password = mPref.getString("app_password", null);
        if (password == null) {
            mPasswordStartup.setEnabled(false);
            mPasswordStartup.setPrimaryTextColor(Color.parseColor("#777777"));
            mPasswordStartup.setRightImageLevel(Const.LEVEL_CHECKBOX_UNCHECKED);
        } else {
            mPasswordStartup.setEnabled(true);
            mPasswordStartup.setPrimaryTextColor(getResources().getColor(R.color.text_color_1));
            boolean requirePassword = mPref.getBoolean("use_password_app", false);
            if (requirePassword) {
                mPasswordStartup.setRightImageLevel(Const.LEVEL_CHECKBOX_CHECKED);
            } else {
                mPasswordStartup.setRightImageLevel(Const.LEVEL_CHECKBOX_UNCHECKED);
            }

        }
    }

    /**
     * "usr_24_hour" defaults to true, so with nothing stored the box is drawn checked.
     */
    private void updateUse24Hour() {
        boolean use24hour = mPref.getBoolean("usr_24_hour", true);
        if (use24hour) {
            mUse24HourLayout.setRightImageLevel(Const.LEVEL_CHECKBOX_CHECKED);
        } else {
            mUse24HourLayout.setRightImageLevel(Const.LEVEL_CHECKBOX_UNCHECKED);
        }
    }

    /**
     * When auto backup is on, the period row is enabled and shows the stored period, falling back
     * to Const.AUTO_BACKUP_PERIOD_WEEKLY. When it is off, the row is only disabled and keeps
     * whatever secondary text it last had.
     */
    private void updateAutoBackup() {
        boolean autoBackup = mPref.getBoolean("auto_backup", false);
        if (autoBackup) {
            mAutoBackupView.setRightImageLevel(Const.LEVEL_CHECKBOX_CHECKED);
            mAutoBackupPeriod.setEnabled(true);
            String period = mPref.getString("auto_sdbackup_period", Const.AUTO_BACKUP_PERIOD_WEEKLY);
            mAutoBackupPeriod.setSecondaryText(period);
        } else {
            mAutoBackupView.setRightImageLevel(Const.LEVEL_CHECKBOX_UNCHECKED);
            mAutoBackupPeriod.setEnabled(false);
        }
    }

    private void updateBackground() {
        // The stored int is used directly as the drawable level of the row's right image, so each
        // Const.BG_LEVEL_* value selects one preview picture.
        int level = mPref.getInt("background_level", Const.BG_LEVEL_DEFAULT);
        mSetBackgroundView.setRightImageLevel(level);
    }

    /**
     * Shows the app name string, a space and the package versionName; if the own package is not
     * found, the stack trace is printed and the row keeps its layout text.
     */
    private void updateAppVersion() {
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            String appVersion = getResources().getString(R.string.app_name_version);
            mAboutLayout.setPrimaryText(appVersion + " " + version);
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The "ACTION_TYPE" extra tells SetPasswordActivity which mode to run; its reply arrives under
     * START_ACTIVITY_SET_PASSWORD.
     */
    protected void setNewPassword() {
        Intent i = new Intent(this, SetPasswordActivity.class);
        i.putExtra("ACTION_TYPE", "SET_NEW_PASSWORD");
        startActivityForResult(i, START_ACTIVITY_SET_PASSWORD);
    }

    /**
     * Flips "use_password_app" and draws the new checkbox state before committing it.
     */
    private void requirePassword() {
        boolean requirePassword = mPref.getBoolean("use_password_app", false);
        if (!requirePassword) {
            mPasswordStartup.setRightImageLevel(Const.LEVEL_CHECKBOX_CHECKED);
            requirePassword = true;
        } else {
            mPasswordStartup.setRightImageLevel(Const.LEVEL_CHECKBOX_UNCHECKED);
            requirePassword = false;
        }

        mPref.edit().putBoolean("use_password_app", requirePassword).commit();

        // Sent after the commit, so any receiver for "broadcast_update_widgets" reads the new
        // value.
        Intent updateWidget = new Intent();
        updateWidget.setAction("broadcast_update_widgets");
        sendBroadcast(updateWidget);
    }

    private void startBackup() {
        Intent i = new Intent(this, SDBackupHistoryActivity.class);
        startActivity(i);
    }

    /**
     * Flips "auto_backup", then either schedules the alarm with the stored period (weekly when
     * none is stored) or cancels it. It then repaints both backup rows and logs the new value as
     * the text "true" or "false".
     */
    private void toggleAutoBackup() {
        boolean autoBackup = mPref.getBoolean("auto_backup", false);
        autoBackup = !autoBackup;
        mPref.edit().putBoolean("auto_backup", autoBackup).commit();
        if(autoBackup) {
            String period = mPref.getString("auto_sdbackup_period", Const.AUTO_BACKUP_PERIOD_WEEKLY);
            AlarmHelper.setAutoBackup(period);
        } else {
            AlarmHelper.cancelAutoBackup();
        }
        updateAutoBackup();
        Flurry.logEvent("auto_backup", "key_auto_backup", "" + autoBackup);
    }

    /**
     * The chosen period comes back through onActivityResult under
     * START_ACTIVITY_SET_AUTO_BACKUP_PERIOD.
     */
    private void setAutoBackupPeriod() {
        Intent i = new Intent(this, SetAutoBackupPeriod.class);
        startActivityForResult(i, START_ACTIVITY_SET_AUTO_BACKUP_PERIOD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as RESULT_CANCELED from a back press, leaves preferences and
        // rows untouched.
        if(resultCode == RESULT_OK) {
            switch(requestCode) {
                case START_ACTIVITY_SET_PASSWORD:
                    // This activity never writes "app_password"; it only re-reads it so the
                    // startup toggle becomes usable once a password exists.
                    updatePasswordStart();
                    break;
                case START_ACTIVITY_SET_AUTO_BACKUP_PERIOD:
                    String period = data.getStringExtra("auto_backup_period");
                    // Committed before updateAutoBackup so the row shows the new period, then
                    // AlarmHelper reschedules with the same string.
                    mPref.edit().putString("auto_sdbackup_period", period).commit();
                    updateAutoBackup();
                    AlarmHelper.setAutoBackup(period);
                    Flurry.logEvent("data_auto_backup_period", "key_auto_backup_period", period);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the app's market page in a new task; when no app handles market: links, a short toast
     * is shown instead of the exception escaping.
     */
    private void rateApp() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=com.doodlemobile.zy.easynote"));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.toast_no_market_app, Toast.LENGTH_SHORT).show();
        }
    }

    private void sendFeedback() {
        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
    }

    // Color codes: "1" yellow, "2" green, "3" blue, "4" purple, "5" white
    public void updateDefaultColor() {
        // Any code other than "1" to "5" leaves the current swatch image in place.
        if (mColor.equals("3")){
            mDefaultColorLayout.setRightImageResource(R.drawable.edit_select_color_blue);
        } else if (mColor.equals("2")){
            mDefaultColorLayout.setRightImageResource(R.drawable.edit_select_color_green);
        } else if (mColor.equals("1")){
            mDefaultColorLayout.setRightImageResource(R.drawable.edit_select_color_yellow);
        } else if (mColor.equals("4")){
            mDefaultColorLayout.setRightImageResource(R.drawable.edit_select_color_purple);
        } else if (mColor.equals("5")){
            mDefaultColorLayout.setRightImageResource(R.drawable.edit_select_color_white);
        }
        // Written back on every call, so the call from initViews stores the "2" default on first
        // run, and background picks, which also end here, rewrite the unchanged color.
        mPref.edit().putString("default_color", mColor).commit();
    }
    /**
     * Builds the background popup once, with its three choices bound to mPopupButtonListener, then
     * drops it below the row's right image. Being focusable and outside-touchable with a
     * background drawable lets a tap outside close it.
     */
    protected void setBackground() {
        if (mBackgroundPopup == null) {
            View contentView = getLayoutInflater().inflate(R.layout.select_background_popup, null);
            contentView.findViewById(R.id.settings_set_bg_apple_black).setOnClickListener(mPopupButtonListener);
            contentView.findViewById(R.id.settings_set_bg_brown_check).setOnClickListener(mPopupButtonListener);
            contentView.findViewById(R.id.settings_set_bg_wooden).setOnClickListener(mPopupButtonListener);

            mBackgroundPopup = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,
                    (int)getResources().getDimension(R.dimen.select_bg_pop_height));
            mBackgroundPopup.setFocusable(true);
            mBackgroundPopup.setOutsideTouchable(true);
            mBackgroundPopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
        }

        View backgroundImg = mSetBackgroundView.findViewById(R.id.settings_item_right_img);
        mBackgroundPopup.showAsDropDown(backgroundImg);
    }

    /**
     * Same pattern as setBackground for the five color swatches, with the upward-pointing
     * background set once when the popup is built.
     */
    protected void selectColor(){
        if (mColorPopup == null){
            View contentView = getLayoutInflater().inflate(R.layout.select_color_dialog, null);
            contentView.findViewById(R.id.select_color_blue).setOnClickListener(mPopupButtonListener);
            contentView.findViewById(R.id.select_color_green).setOnClickListener(mPopupButtonListener);
            contentView.findViewById(R.id.select_color_yellow).setOnClickListener(mPopupButtonListener);
            contentView.findViewById(R.id.select_color_purple).setOnClickListener(mPopupButtonListener);
            contentView.findViewById(R.id.select_color_white).setOnClickListener(mPopupButtonListener);
            contentView.findViewById(R.id.select_color_bg).setBackgroundResource(R.drawable.select_color_bg_up);
            mColorPopup = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,
                    (int)getResources().getDimension(R.dimen.color_pop_height));

            mColorPopup.setFocusable(true);
            mColorPopup.setOutsideTouchable(true);
            mColorPopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
        }

        View defaultColorImg = mDefaultColorLayout.findViewById(R.id.settings_item_right_img);
        mColorPopup.showAsDropDown(defaultColorImg);
    }

    /**
     * Shared by both popups. Background ids commit "background_level" and set the row image at
     * once; color ids only change mColor. Every click then closes whichever popups exist and calls
     * updateDefaultColor, which draws and stores mColor.
     */
    private MyClickTouchListener mPopupButtonListener = new MyClickTouchListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.settings_set_bg_apple_black:
                    // Example: tapping wooden stores Const.BG_LEVEL_WOODEN, draws that level on
                    // the row and logs "1".
                    Flurry.logEvent("data_default_color", "key_background_level", "0");
                    mPref.edit().putInt("background_level", Const.BG_LEVEL_APPLE_BLACK).commit();
                    mSetBackgroundView.setRightImageLevel(Const.BG_LEVEL_APPLE_BLACK);
                    break;
                case R.id.settings_set_bg_wooden:
                    Flurry.logEvent("data_default_color", "key_background_level", "1");
                    mPref.edit().putInt("background_level", Const.BG_LEVEL_WOODEN).commit();
                    mSetBackgroundView.setRightImageLevel(Const.BG_LEVEL_WOODEN);
                    break;
                case R.id.settings_set_bg_brown_check:
                    Flurry.logEvent("data_default_color", "key_background_level", "2");
                    mPref.edit().putInt("background_level", Const.BG_LEVEL_BROWN_CHECK).commit();
                    mSetBackgroundView.setRightImageLevel(Const.BG_LEVEL_BROWN_CHECK);
                    break;
                // Codes follow the mapping above updateDefaultColor: tapping purple sets "4",
                // which updateDefaultColor draws as edit_select_color_purple and commits.
                case R.id.select_color_yellow:
                    Flurry.logEvent("data_default_color", "key_default_color", "default_color_yellow");
                    mColor = "1";
                    break;
                case R.id.select_color_green:
                    Flurry.logEvent("data_default_color", "key_default_color", "default_color_green");
                    mColor = "2";
                    break;
                case R.id.select_color_white:
                    Flurry.logEvent("data_default_color", "key_default_color", "default_color_white");
                    mColor = "5";
                    break;
                case R.id.select_color_blue:
                    Flurry.logEvent("data_default_color", "key_default_color", "default_color_blue");
                    mColor = "3";
                    break;
                case R.id.select_color_purple:
                    Flurry.logEvent("data_default_color", "key_default_color", "default_color_purple");
                    mColor = "4";
                    break;
                default:
                    break;
            }
            // Both are dismissed because the shared listener cannot tell which popup the tapped
            // view came from.
            if (mColorPopup != null) mColorPopup.dismiss();
            if (mBackgroundPopup != null) mBackgroundPopup.dismiss();
            updateDefaultColor();
        }
    };

    /**
     * Dispatches row clicks by view id, logging a Flurry event first for most rows; the
     * auto-backup rows log from toggleAutoBackup and onActivityResult instead.
     */
    private class MyPreferenceListener extends MyClickTouchListener {

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
            case R.id.setting_default_color_layout:
                FlurryAgent.logEvent("btn_settings_default_color");
                selectColor();
                break;
            case R.id.settings_set_background:
                FlurryAgent.logEvent("btn_settings_change_background");
                setBackground();
                // Runs as the popup opens, before any choice, so it redraws the stored level; a
                // new pick is drawn by mPopupButtonListener.
                updateBackground();
                break;
            case R.id.settings_use_24hour:
                FlurryAgent.logEvent("btn_settings_use_24hour");
                // Reads with the same true default as updateUse24Hour, so the first tap turns
                // 24-hour time off.
                boolean use24hour = mPref.getBoolean("usr_24_hour", true);
                mPref.edit().putBoolean("usr_24_hour", !use24hour).commit();
                updateUse24Hour();
                break;
            case R.id.set_new_password_layout:
                FlurryAgent.logEvent("btn_settings_set_pwd");
                setNewPassword();
                break;
            case R.id.require_password_on_start:
                FlurryAgent.logEvent("btn_settings_pwd_on_start");
                requirePassword();
                break;
            case R.id.settings_backup:
                FlurryAgent.logEvent("btn_backup_sd");
                startBackup();
                break;
            case R.id.settings_auto_backup:
                toggleAutoBackup();
                break;
            case R.id.settings_auto_backup_period:
                setAutoBackupPeriod();
                break;
            case R.id.rate_layout:
                FlurryAgent.logEvent("btn_settings_rate");
                rateApp();
                break;
            // Only logs; the row's text is set once by updateAppVersion.
            case R.id.about_layout:
                FlurryAgent.logEvent("btn_settings_about");
                break;
            case R.id.settings_feedback:
                FlurryAgent.logEvent("btn_settings_feedback");
                sendFeedback();
                break;
            }
        }

    }
}
