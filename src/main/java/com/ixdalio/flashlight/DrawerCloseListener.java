package com.ixdalio.flashlight;

import android.widget.SlidingDrawer;

/**
 * Closing the drawer wakes the main buttons, stops listening for shakes and puts out a light a
 * shake left on.
 */
class DrawerCloseListener implements SlidingDrawer.OnDrawerCloseListener {

	private final FlashLight light;

	DrawerCloseListener(FlashLight light) {
		this.light = light;
	}

	@Override
	public void onDrawerClosed() {
		FlashLight.setButtonsClickable(light, true);
		if (light.shakeDetector != null) {
			light.shakeDetector.stop();
		}
		if (light.torchOn) {
			light.torchOn = false;
			FlashLight.controlTorchOff(light);
		}
	}
}
