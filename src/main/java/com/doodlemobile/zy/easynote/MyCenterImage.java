/*
 * Inflates a layout holding one central view and applies the icon, icon_width and icon_height
 * attributes from my_attrs to it. The icon becomes the view's background and the two sizes are set
 * as exact pixel dimensions. These values are read once at construction, and the class exposes
 * nothing to change them later.
 */
package com.doodlemobile.zy.easynote;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

// custom view, a image layout in the center of activity
public class MyCenterImage extends LinearLayout {
	private TextView mImageView;
	
	public MyCenterImage(Context context) {
		super(context);
	}
	public MyCenterImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.my_center_image_layout, this, true);
		mImageView = (TextView)findViewById(R.id.my_center_image_view);
		
		TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.my_attrs);
		int N = attrArray.getIndexCount();
		// Visits only attributes present on the tag, so width and height stay as the layout
		// defines them unless they are given.
		for (int i = 0; i < N; i++) {
			int attr = attrArray.getIndex(i);
			switch (attr) {
				case R.styleable.my_attrs_icon:
					int resid = attrArray.getResourceId(attr, -1);
					if(resid != -1)
						mImageView.setBackgroundResource(resid);
					break;
				case R.styleable.my_attrs_icon_width:
					// Converts dp or other units to whole pixels; the WRAP_CONTENT fallback
					// applies only when the value cannot be read.
					int imageWidth = attrArray.getDimensionPixelSize(attr, ViewGroup.LayoutParams.WRAP_CONTENT);
					mImageView.setWidth(imageWidth);
					break;
				case R.styleable.my_attrs_icon_height:
					int imageHeight = attrArray.getDimensionPixelSize(attr, ViewGroup.LayoutParams.WRAP_CONTENT);
					mImageView.setHeight(imageHeight);
					break;
			}
		}
		attrArray.recycle();
	}

}
