/*
 * Flips the light state before anything else.
 */
package com.ixdalio.flashlight;

import android.media.MediaPlayer;
import android.view.View;

/**
 * The power button: switches the light and clicks.
 */
class MainButtonClickListener implements View.OnClickListener {

	private final FlashLight light;

	MainButtonClickListener(FlashLight light) {
		this.light = light;
	}

	@Override
	public void onClick(View v) {
		// The flip comes first, so the click sound and toggleTorch both see the new state.
		light.torchOn = !light.torchOn;
		MediaPlayer click = light.torchOn ? light.clickOnSound : light.clickOffSound;
		if (light.soundEnabled && click != null) {
			click.start();
		}
		light.toggleTorch();
	}
}
