package com.ixdalio.flashlight;

import android.view.View;

/**
 * Turns the click sounds on or off, and plays a sound when they come on.
 */
class SoundClickListener implements View.OnClickListener {

	private final FlashLight light;

	SoundClickListener(FlashLight light) {
		this.light = light;
	}

	@Override
	public void onClick(View v) {
		light.soundEnabled = !light.soundEnabled;
		if (light.soundEnabled && light.alertSound != null) {
			light.alertSound.start();
		}
		light.updateViews();
		new StateSaveThread(light).start();
	}
}
