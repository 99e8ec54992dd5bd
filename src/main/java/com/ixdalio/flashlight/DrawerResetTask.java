package com.ixdalio.flashlight;

/**
 * Closes the drawer when the screen pauses.
 */
class DrawerResetTask implements Runnable {

	private final FlashLight light;

	DrawerResetTask(FlashLight light) {
		this.light = light;
	}

	@Override
	public void run() {
		if (light.drawer != null) {
			light.drawer.close();
		}
	}
}
