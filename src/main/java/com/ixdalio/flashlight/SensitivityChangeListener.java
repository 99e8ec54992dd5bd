package com.ixdalio.flashlight;

import android.widget.SeekBar;

/**
 * The shake sensitivity, applied at once to a listening detector and saved when the screen
 * pauses.
 */
class SensitivityChangeListener implements SeekBar.OnSeekBarChangeListener {

	private final FlashLight light;

	SensitivityChangeListener(FlashLight light) {
		this.light = light;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		FlashLight.sensibility = progress;
		if (light.shakeDetector != null) {
			light.shakeDetector.configure(progress, light);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
