/*
 * Inflates an icon-plus-text layout and fills it from the my_attrs attributes: text sets the label
 * and icon sets the icon view's background. The attributes are applied once in the two-argument
 * constructor, and the class offers no setters afterwards.
 */
package com.doodlemobile.zy.easynote;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

// custom view, image + text layout
public class MyIconTextView extends LinearLayout {
	private TextView mIconView;
	private TextView mTextView;
	
	public MyIconTextView(Context context) {
		super(context);
	}
	public MyIconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.my_image_text_view, this, true);
		mIconView = (TextView)findViewById(R.id.my_image_text_view_image);
		mTextView = (TextView)findViewById(R.id.my_image_text_view_text);
		
		TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.my_attrs);
		int N = attrArray.getIndexCount();
		// Only attributes present on the tag are visited, so an absent text or icon keeps the
		// layout's default.
		for (int i = 0; i < N; i++) {
			int attr = attrArray.getIndex(i);
			switch (attr) {
				case R.styleable.my_attrs_text:
					String text = attrArray.getString(attr);
					mTextView.setText(text);
					break;
				case R.styleable.my_attrs_icon:
					int iconRes = attrArray.getResourceId(attr, -1);
					// -1 means no usable resource, and then the icon view keeps its layout
					// background.
					if(iconRes != -1)
						mIconView.setBackgroundResource(iconRes);
					break;
			}
		}
		attrArray.recycle();
	}
}
