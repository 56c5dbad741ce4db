/*
 * Decides at launch whether to ask for the app password. With no stored password or the startup
 * lock off, it opens EasyNoteMain and finishes without showing a layout. Otherwise it decrypts the
 * stored password with AESEncrypt, shows the entry screen and checks the typed text on Enter. A
 * match opens the main screen, and a miss clears the field with an error.
 */
package com.doodlemobile.zy.easynote;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.rallario.doodleutils.AESEncrypt;
import com.flurry.android.FlurryAgent;
import com.sponsorpay.sdk.android.advertiser.SponsorPayAdvertiser;

public class StartupActivity extends MyBackgroundActivity {
	private EditText mPasswordEdit = null;
	private Button mClearBtn;

	/**
	 * Holds the stored encrypted value, replaced by the decrypted text only when the lock screen
	 * is shown.
	 */
	private String mRealPwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch from the home widget is logged in its own short Flurry session.
        if ("note_widget_home".equals(getIntent().getStringExtra("intent_from")))
        {
            FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
            FlurryAgent.logEvent("btn_widget_home");
            FlurryAgent.onEndSession(this);
        }
        mRealPwd = PreferenceManager.getDefaultSharedPreferences(this).getString("app_password", null);
        boolean usePwdStart = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("use_password_app", false);
        if (mRealPwd == null || !usePwdStart) {
            // Finishing after starting the main screen keeps this activity out of the back stack.
            enterApp();
            finish(); 
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.startup_layout);
            // Decrypted only after the null check above, so a stored value is always present here.
            mRealPwd = AESEncrypt.getDecryptBase64String(mRealPwd);
            initViews();
            SponsorPayAdvertiser.register(getApplicationContext());
        }
    }
    
    private void initViews() {
        mPasswordEdit = (EditText) findViewById(R.id.startup_password);
        mPasswordEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                // Only the ACTION_UP of Enter triggers a check, so one press verifies once; other
                // keys are left to the EditText.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    verifyPassword();
                    consumed = true;
                }
                return consumed;
            }
            
        });
        mClearBtn = (Button) findViewById(R.id.startup_clear);
        mClearBtn.setOnClickListener(mCTL);
        mClearBtn.setOnTouchListener(mCTL);
        
    }
    
    private MyClickTouchListener mCTL = new MyClickTouchListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.startup_clear:
            {
                mPasswordEdit.setText("");
            }
            default:
                break;
            }
        }
        
    };
    
    private void verifyPassword() {
        String password = mPasswordEdit.getText().toString();
        // Plain string equality with the decrypted password, so an empty entry never matches a
        // stored one.
        if (password.equals(mRealPwd)) {
            enterApp();
            finish();
        } else {
        	mPasswordEdit.setText("");
        	mPasswordEdit.setError(getString(R.string.toast_wrong_password));
        }
    }
    
    private void enterApp() {
        Intent i = new Intent(this, EasyNoteMain.class);
        startActivity(i);
    }
}
