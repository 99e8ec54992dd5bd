/*
 * Turns a slow drag on the screen light into its background colour: onDown stamps the time, and
 * onScroll maps the finger position to a hue and saturation.
 */
package com.ixdalio.flashlight;

import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A drag that starts 300 ms or more after the touch picks the colour: hue from right to left,
 * saturation from top to bottom, at full brightness.
 */
class ScreenLightGestureListener extends GestureDetector.SimpleOnGestureListener {

	private final ScreenLightActivity activity;

	ScreenLightGestureListener(ScreenLightActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		activity.timestamp = System.currentTimeMillis();
		// Returns false so the touch is not consumed.
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// The size is read lazily because the layout may not be measured when the activity starts.
		if (activity.screenWidth == 0 || activity.screenHeight == 0) {
			activity.screenWidth = activity.rootLayout.getWidth();
			activity.screenHeight = activity.rootLayout.getHeight();
		}
		if (System.currentTimeMillis() - activity.timestamp < 300 || activity.screenWidth == 0 || activity.screenHeight == 0) {
			return false;
		}
		// Clamping just below the width and height keeps both ratios under 1.
		float x = Math.max(0, Math.min(e2.getX(), activity.screenWidth - 0.001f));
		float y = Math.max(0, Math.min(e2.getY(), activity.screenHeight - 0.001f));
		// For a width of 1080, x 270 gives a hue of 270, and x 0 gives 360 % 360 = 0.
		activity.hsvColor[0] = (360f - 360f * x / activity.screenWidth) % 360f;
		activity.hsvColor[1] = y / activity.screenHeight;
		activity.hsvColor[2] = 1f;
		int color = Color.HSVToColor(activity.hsvColor);
		activity.rootLayout.setBackgroundColor(color);
		// The spacer gets the same colour so the screen looks uniform.
		activity.spacer.setBackgroundColor(color);
		return false;
	}
}
