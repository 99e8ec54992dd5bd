package com.ixdalio.flashlight;

import android.widget.SlidingDrawer;

/**
 * While the drawer is open the main buttons rest and, with shake enabled, a shake switches the
 * light.
 */
class DrawerOpenListener implements SlidingDrawer.OnDrawerOpenListener {

	private final FlashLight light;

	DrawerOpenListener(FlashLight light) {
		this.light = light;
	}

	@Override
	public void onDrawerOpened() {
		FlashLight.setButtonsClickable(light, false);
		if (FlashLight.enabled) {
			listen(light);
		}
	}

	static void listen(FlashLight light) {
		if (light.shakeDetector == null) {
			light.shakeDetector = new ShakeDetector(light);
		}
		light.shakeDetector.configure(FlashLight.sensibility, light);
		light.shakeDetector.start();
	}
}
