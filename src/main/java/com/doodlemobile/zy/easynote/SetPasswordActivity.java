/*
 * Sets, changes or clears the app password, which is stored as an encrypted Base64 string under
 * "app_password" in the default preferences. When a password already exists, it is decrypted once
 * in initViews and the user must type it to make any change. In that case, leaving both new fields
 * empty removes the password. When no password exists, a non-empty new password is required. Each
 * success broadcasts "broadcast_update_widgets" and finishes with RESULT_OK, passing back the
 * incoming note_id unchanged.
 */
package com.doodlemobile.zy.easynote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rallario.doodleutils.AESEncrypt;

public class SetPasswordActivity extends Activity {
    
    private EditText mOldPasswordEdit, mNewPasswordEdit, mConfirmPasswordEdit;
    private String mOldPassword;
    private String mNoteId = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.set_password_layout);        
        // May be null; it is only echoed back in the result intent so the caller knows which note
        // started the change.
        mNoteId = getIntent().getStringExtra("note_id");
        
        // Holds the stored encrypted value here; initViews replaces it with the decrypted text
        // that onOkClicked compares against.
        mOldPassword = PreferenceManager.getDefaultSharedPreferences(this).getString("app_password", null);
        
        initViews();
        
    }

    private void initViews() {
        mOldPasswordEdit = (EditText)findViewById(R.id.enter_password);
        mNewPasswordEdit = (EditText)findViewById(R.id.edit_new_password);
        mConfirmPasswordEdit = (EditText)findViewById(R.id.edit_confirm_new_password);
        
        LinearLayout oldLayout = (LinearLayout)findViewById(R.id.oldPasswordLayout);
        
        findViewById(R.id.password_ok).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                onOkClicked();
                
            }
        });
        
        if (mOldPassword != null) {
            mOldPassword = AESEncrypt.getDecryptBase64String(mOldPassword);
        }
        
        // A null result, whether no password is stored or decryption gives null, hides the
        // current-password row and treats the app as having no password.
        if (mOldPassword == null) {
            oldLayout.setVisibility(View.GONE);
        } else {
            mOldPasswordEdit.setHint(R.string.text_enter_current_password);
        }
    }
    
    
    
    /**
     * All three inputs are trimmed, so "abc " and "abc" count as the same password both when
     * checking and when saving.
     */
    protected void onOkClicked() {
        
        String oldPassword = mOldPasswordEdit.getText().toString().trim();
        String newPassword = mNewPasswordEdit.getText().toString().trim();
        String confirmPassword = mConfirmPasswordEdit.getText().toString().trim();
        if (mOldPassword != null) {
            // A wrong current password shows an error, clears the field and keeps the activity
            // open.
            if (!mOldPassword.equals(oldPassword)) {
                mOldPasswordEdit.setError(getString(R.string.toast_wrong_password));
                mOldPasswordEdit.setText("");
           
            } else if (newPassword.equals(confirmPassword)) {
                // Matching empty fields mean the user wants no password, so the key is removed.
                if (newPassword.length() == 0) {
                    PreferenceManager.getDefaultSharedPreferences(this)
                            .edit().remove("app_password").commit();
                }else {  
                    newPassword = AESEncrypt.getEncryptedBase64String(newPassword);
                    PreferenceManager.getDefaultSharedPreferences(this)
                            .edit().putString("app_password", newPassword).commit();
                }
                // Sent after the preference is committed, so receivers that update widgets see the
                // new lock state.
                Intent updateWidget = new Intent();
                updateWidget.setAction("broadcast_update_widgets");
                sendBroadcast(updateWidget);
                
                
                Intent i = new Intent();
                i.putExtra("note_id", mNoteId);
                setResult(Activity.RESULT_OK, i);
                finish();
                
            } else {
                mConfirmPasswordEdit.setError(getString(R.string.error_not_match));
            }
        } else {
            
            // With no existing password, an empty entry is rejected because there is nothing to
            // clear.
            if (newPassword.length() == 0) {
                Toast.makeText(this, R.string.toast_please_enter_new_password, Toast.LENGTH_SHORT).show();

            } else if (newPassword.equals(confirmPassword)) {
                
                newPassword = AESEncrypt.getEncryptedBase64String(newPassword);
                PreferenceManager.getDefaultSharedPreferences(this)
                        .edit().putString("app_password", newPassword).commit();
                
                Intent updateWidget = new Intent();
                updateWidget.setAction("broadcast_update_widgets");
                sendBroadcast(updateWidget);
                
                Intent i = new Intent();
                i.putExtra("note_id", mNoteId);
                setResult(Activity.RESULT_OK, i);
                finish();
                
            } else {
                mConfirmPasswordEdit.setError(getString(R.string.error_not_match));
            }
        }
        
        
    }
}
