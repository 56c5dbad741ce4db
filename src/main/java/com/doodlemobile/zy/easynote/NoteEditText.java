/*
 * Draws ruled lines under the text lines of an editable text view, painting them before the text
 * so the text lies on top.
 */
package com.doodlemobile.zy.easynote;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

// custom view, a edit text view but can draw lines
public class NoteEditText extends EditText {
	private Paint mPaint;

	public NoteEditText(Context context) {
		this(context, null);
	}
	public NoteEditText(Context context, AttributeSet attrs){
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setStrokeWidth(1);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(getResources().getColor(R.color.edit_line_color));
	}
	@Override
	public void onDraw(Canvas canvas){
		// The canvas is already shifted by the scroll, so the line count covers the scrolled-off
		// part plus the visible height. For example, height 600, scrollY 0 and lineHeight 50 give
		// 12 lines, and a 15-line text raises this to 15.
		int height = getHeight() + getScrollY();
		int lineHeight = getLineHeight();
		int lineNum = height / lineHeight;
		if(lineNum < getLineCount())
			lineNum = getLineCount();
		for(int i = 0; i < lineNum; i++){
			int y = (i+1) * lineHeight;
			// Each rule sits 5 pixels above the bottom of its line: 45, 95, 145 and so on for
			// lineHeight 50.
			canvas.drawLine(1, y - 5, getWidth() - 1, y - 5, mPaint);
		}
		super.onDraw(canvas);
	}
}
