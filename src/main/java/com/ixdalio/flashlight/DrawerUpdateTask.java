package com.ixdalio.flashlight;

import android.view.View;

/**
 * The shake drawer is there only in torch mode on a device with a flash.
 */
class DrawerUpdateTask implements Runnable {

	private final FlashLight light;

	DrawerUpdateTask(FlashLight light) {
		this.light = light;
	}

	@Override
	public void run() {
		if (light.drawer != null) {
			light.drawer.setVisibility(FlashLight.hasFlash && light.torchMode ? View.VISIBLE : View.GONE);
		}
	}
}
