/*
 * Asks for the app password again in a dialog-style activity. Enter in the field and the OK button
 * both compare the text with the decrypted "app_password". A match returns RESULT_OK and finishes,
 * while cancel just finishes.
 */
package com.doodlemobile.zy.easynote;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rallario.doodleutils.AESEncrypt;
import com.flurry.android.FlurryAgent;

public class VerifyPasswordDialog extends MyDialogActivity {
    private Button mOKBtn;
    private Button mCancelBtn;
    private EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_password_layout);
        initViews();
        FlurryAgent.logEvent("view_dialog_pwd");
    }
    
    private void initViews() {
        mEditText = (EditText) findViewById(R.id.verify_password_edit);
        mEditText.setOnKeyListener(new MyEnterListener() {

            @Override
            public void onEnter() {
                verifyPassword();
            }
            
        });
        mOKBtn = (Button) findViewById(R.id.verify_password_ok);
        mOKBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                verifyPassword();
            }
        });
        mCancelBtn = (Button) findViewById(R.id.verify_password_cancel);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Finishing without setResult gives the caller RESULT_CANCELED.
                finish();
            }
        });
    }
    
    /**
     * Re-reads and decrypts the stored password on every attempt, so a change made elsewhere is
     * seen at once.
     */
    private void verifyPassword() {
        String pwd = mEditText.getText().toString();
        String realPwd = PreferenceManager.getDefaultSharedPreferences(this).getString("app_password", null);
        realPwd = AESEncrypt.getDecryptBase64String(realPwd);
        if (pwd.equals(realPwd)) {
            Intent intent = new Intent();
            // The caller's "extra_color" bundle is passed back unchanged in the result intent
            // under the same key.
            intent.putExtra("extra_color", getIntent().getBundleExtra("extra_color"));
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // On a miss the field is emptied and the error shown, and the dialog stays open for
            // another try.
            mEditText.setText("");
            mEditText.setError(this.getString(R.string.toast_wrong_password));
        }
    }
}
