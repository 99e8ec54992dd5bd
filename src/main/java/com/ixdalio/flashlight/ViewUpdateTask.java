/*
 * Sets the power, top block, sound and auto-start images from torchOn, soundEnabled and
 * autoFlashEnabled.
 */
package com.ixdalio.flashlight;

/**
 * Shows whether the light is on, and the sound and auto-start choices.
 */
class ViewUpdateTask implements Runnable {

	private final FlashLight light;

	ViewUpdateTask(FlashLight light) {
		this.light = light;
	}

	@Override
	public void run() {
		// Only mainButton is checked; the other three views are used without a check once it is
		// set.
		if (light.mainButton == null) {
			return;
		}
		light.mainButton.setImageResource(light.torchOn ? R.drawable.poweron : R.drawable.poweroff);
		light.topBlockView.setImageResource(light.torchOn ? R.drawable.topon : R.drawable.topoff);
		light.soundButton.setImageResource(light.soundEnabled ? R.drawable.sonon : R.drawable.sonoff);
		light.autoButton.setImageResource(light.autoFlashEnabled ? R.drawable.autostarton : R.drawable.autostartoff);
	}
}
