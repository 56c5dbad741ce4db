/*
 * Paints the background chosen by the background_level preference. Two levels tile a cached bitmap
 * across the full display size, and the wooden level sets a drawable as the view background
 * instead. The display size is read once in the two-argument constructor. Bitmaps are decoded on
 * first use and kept in static fields shared by every instance.
 */
package com.doodlemobile.zy.easynote;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.doodlemobile.zy.helper.L;
import com.doodlemobile.zy.helper.PrefsHelper;

public class MyBackground extends LinearLayout {
	int mWidth, mHeight;
	private Activity mActivity;

	/**
	 * Static, so each bitmap is decoded at most once per process and reused by all instances and
	 * redraws.
	 */
	private static Bitmap mAppleBitmap, mBrownBitmap;

	public MyBackground(Context context) {
		super(context);
	}

	public MyBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = (Activity) context;
		configScreen();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		L.l(this, "on draw");
		// Read on every draw, so a changed preference shows at the next redraw; a level matching
		// no case draws nothing beyond the base view.
		int level = PrefsHelper.getInt(
				"background_level", Const.BG_LEVEL_DEFAULT);
		switch (level) {
			case Const.BG_LEVEL_APPLE_BLACK:
				L.l(this, "apple black");
				if (mAppleBitmap == null)
					mAppleBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.bg_apple_black);
				drawBitmap(canvas, mAppleBitmap);
				break;
			case Const.BG_LEVEL_WOODEN:
				// Unlike the other levels, this one sets a background drawable instead of painting
				// on the canvas.
				this.setBackgroundResource(R.drawable.bg_wooden);
				break;
			case Const.BG_LEVEL_BROWN_CHECK:
				if (mBrownBitmap == null) {
					mBrownBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.bg_brown_check);
				}
				drawBitmap(canvas, mBrownBitmap);
				break;
		}
	}

	// tiles the bitmap over the whole screen
	private void drawBitmap(Canvas canvas, Bitmap bitmap) {
		// Tiles column by column from the top-left. For example, a 720x1280 screen and a 200x200
		// bitmap give x = 0, 200, 400, 600 and y = 0 to 1200 in steps of 200, so 4 x 7 = 28 draws,
		// and the edge tiles are clipped.
		float i = 0, j = 0, width = bitmap.getWidth(), height = bitmap
				.getHeight();
		while (i < mWidth) {
			while (j < mHeight) {
				canvas.drawBitmap(bitmap, i, j, null);
				j += height;
			}
			i += width;
			// Resets y so each new column starts again at the top.
			j = 0;
		}
	}

	/**
	 * Uses the whole display's pixel size, not the view's own bounds, and needs mActivity set;
	 * with the one-argument constructor both sizes stay 0 and tiling draws nothing.
	 */
	public void configScreen() {
		DisplayMetrics metric = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		mWidth = metric.widthPixels;
		mHeight = metric.heightPixels;
	}

}
