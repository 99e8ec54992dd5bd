package com.ixdalio.flashlight;

import android.view.View;

/**
 * Switches between the camera torch and the screen light; without a flash only the screen is
 * left.
 */
class SwitchClickListener implements View.OnClickListener {

	private final FlashLight light;

	SwitchClickListener(FlashLight light) {
		this.light = light;
	}

	@Override
	public void onClick(View v) {
		if (!FlashLight.hasFlash) {
			return;
		}
		light.torchMode = !light.torchMode;
		light.refreshViews();
		light.syncDrawer();
		new StateSaveThread(light).start();
	}
}
