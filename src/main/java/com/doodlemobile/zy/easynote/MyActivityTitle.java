/*
 * Builds a title bar by inflating a layout with an icon view and a title view, then fills both
 * from the my_attrs attributes given in XML: text becomes the title and icon becomes the icon's
 * background. Only the two-argument constructor inflates the layout, so setTitle needs an instance
 * made that way; the one-argument constructor leaves both views null.
 */
package com.doodlemobile.zy.easynote;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

// activity title bar layout, a image and a title
public class MyActivityTitle extends LinearLayout {
	private TextView mIconView;
	private TextView mTitleView;
	public MyActivityTitle(Context context) {
		super(context);
	}
	public MyActivityTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.my_activity_title_layout, this, true);
		mIconView = (TextView) findViewById(R.id.activity_title_icon);
		mTitleView = (TextView) findViewById(R.id.activity_title_text);

		TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.my_attrs);
		int N = attrArray.getIndexCount();
		// getIndexCount counts only attributes actually set on the tag, so an unset attribute
		// leaves the layout's own default in place.
		for (int i = 0; i < N; i++) {
			int attr = attrArray.getIndex(i);
			switch (attr) {
				case R.styleable.my_attrs_text:
					String myText = attrArray.getString(attr);
					mTitleView.setText(myText);
					break;
				case R.styleable.my_attrs_icon:
					// -1 marks a missing or invalid resource, and in that case the icon background
					// is left untouched.
					int iconRes = attrArray.getResourceId(attr, -1);
					if (iconRes != -1)
						mIconView.setBackgroundResource(iconRes);
					break;
			}
		}
		// The TypedArray is returned to the system here, so it must not be read after this line.
		attrArray.recycle();
	}
	
	public void setTitle(String title){
		mTitleView.setText(title);
	}

}
