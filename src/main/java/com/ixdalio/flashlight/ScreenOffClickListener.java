package com.ixdalio.flashlight;

import android.view.View;

/**
 * The off button of the screen light: clicks, and closes the screen without animation.
 */
class ScreenOffClickListener implements View.OnClickListener {

	private final ScreenLightActivity activity;

	ScreenOffClickListener(ScreenLightActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.soundEnabled && activity.clickOffPlayer != null) {
			activity.clickOffPlayer.start();
		}
		activity.finish();
		activity.overridePendingTransition(0, 0);
	}
}
