package com.ixdalio.flashlight;

/**
 * Saves the mode, sound and auto-start choices off the UI thread.
 */
class StateSaveThread extends Thread {

	private final FlashLight light;

	StateSaveThread(FlashLight light) {
		this.light = light;
	}

	@Override
	public void run() {
		light.prefs.edit()
				.putBoolean("torchmode", light.torchMode)
				.putBoolean("sound", light.soundEnabled)
				.putBoolean("autoflash", light.autoFlashEnabled)
				.commit();
	}
}
