/*
 * Dialog-styled activity that asks the user to edit a line of text. The title and starting text
 * come from the "extra_title" and "prompt_origin_message" extras. OK returns RESULT_OK with the
 * edited text under "prompt_text"; cancel closes without setting a result here.
 */
package com.doodlemobile.zy.easynote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class PromptDialog extends MyDialogActivity implements View.OnClickListener {

	private Button mOkBtn;
	private Button mCancelBtn;
	private TextView mTitleView;
	private EditText mEditText;
	
	private String mMsg, mTitle, mOriginMsg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prompt_dialog_layout);
		
		Intent i = getIntent();
		mTitle = i.getStringExtra("extra_title");
		mOriginMsg = i.getStringExtra("prompt_origin_message");
		
		initViews();
	}

	private void initViews() {
		mOkBtn = (Button)findViewById(R.id.prompt_dialog_ok);
		mCancelBtn = (Button)findViewById(R.id.prompt_dialog_cancel);
		mOkBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
		
		mEditText = (EditText)findViewById(R.id.prompt_dialog_edit);
		// The field is pre-filled so the user edits the existing text instead of retyping it.
		mEditText.setText(mOriginMsg);
		
		mTitleView = (TextView)findViewById(R.id.prompt_dialog_title);
		mTitleView.setText(mTitle);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.prompt_dialog_ok :
				mMsg = mEditText.getText().toString();
				// The result is the launching intent plus "prompt_text", so the caller gets back
				// its own extras along with the new text.
				setResult(RESULT_OK, getIntent().putExtra("prompt_text", mMsg));
				finish();
			case R.id.prompt_dialog_cancel :
				finish();
			break;
		}
	}

}
