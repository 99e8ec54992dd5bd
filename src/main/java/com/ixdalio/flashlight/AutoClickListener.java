package com.ixdalio.flashlight;

import android.view.View;

/**
 * Turns on or off lighting up as soon as the app starts.
 */
class AutoClickListener implements View.OnClickListener {

	private final FlashLight light;

	AutoClickListener(FlashLight light) {
		this.light = light;
	}

	@Override
	public void onClick(View v) {
		light.autoFlashEnabled = !light.autoFlashEnabled;
		light.updateViews();
		new StateSaveThread(light).start();
	}
}
