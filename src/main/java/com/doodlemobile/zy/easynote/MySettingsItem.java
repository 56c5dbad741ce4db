/*
 * Builds a settings row from a primary text, a secondary text and a right-side image view, filled
 * from my_attrs when inflated and changed afterwards through setters. The secondary line is hidden
 * when it is empty after the attributes are read. setEnabled passes the state on to both text
 * views so their enabled and disabled styling follows the row. setRightImageLevel changes the
 * level of the image's background, so a background must already be set through the icon attribute
 * or setRightImageResource.
 */
package com.doodlemobile.zy.easynote;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

//custom view setting label view, has a primary text, secondary text, and right image
public class MySettingsItem extends LinearLayout {
	private TextView mRightImage, mPrimaryView, mSecondaryView;

	public MySettingsItem(Context context) {
		super(context);
	}

	public MySettingsItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.my_settings_item, this,
				true);
		mPrimaryView = (TextView) findViewById(R.id.settings_item_primary);
		mSecondaryView = (TextView) findViewById(R.id.settings_item_secondary);
		mRightImage = (TextView) findViewById(R.id.settings_item_right_img);

		TypedArray attrArray = context.obtainStyledAttributes(attrs,
				R.styleable.my_attrs);
		int N = attrArray.getIndexCount();
		for (int i = 0; i < N; i++) {
			int attr = attrArray.getIndex(i);
			switch (attr) {
			case R.styleable.my_attrs_icon:
				int iconRes = attrArray.getResourceId(attr, -1);
				if (iconRes != -1)
					mRightImage.setBackgroundResource(iconRes);
				break;
			case R.styleable.my_attrs_primary_text:
				String myText = attrArray.getString(attr);
				mPrimaryView.setText(myText);
				break;
			case R.styleable.my_attrs_secondary_text:
				String secText = attrArray.getString(attr);
				mSecondaryView.setText(secText);
				break;
			}
		}
		attrArray.recycle();
		// Checked only after all attributes are read, so a missing or empty secondary_text hides
		// the line; setSecondaryText later changes the text but does not make the line visible
		// again.
		if (mSecondaryView.getText().toString().equals(""))
			mSecondaryView.setVisibility(View.GONE);
		
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The right image is not given the enabled state, only the two text views.
		super.setEnabled(enabled);
		mPrimaryView.setEnabled(enabled);
		mSecondaryView.setEnabled(enabled);
	}

	public void setPrimaryText(String title) {
		mPrimaryView.setText(title);
	}

	public void setSecondaryText(String title) {
		mSecondaryView.setText(title);
	}

	public void setPrimaryTextColor(int color) {
		mPrimaryView.setTextColor(color);
	}

	public void setRightImageResource(int res) {
		mRightImage.setBackgroundResource(res);
	}

	public void setRightImageLevel(int level) {
		// getBackground is null until a background has been set, and the level has a visible
		// effect only if that drawable reacts to levels.
		mRightImage.getBackground().setLevel(level);
	}
}
