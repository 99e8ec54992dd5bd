package com.ixdalio.flashlight;

/**
 * Brings the whole main screen in line with its state: buttons, mode and drawer.
 */
class UiUpdateTask implements Runnable {

	private final FlashLight light;

	UiUpdateTask(FlashLight light) {
		this.light = light;
	}

	@Override
	public void run() {
		new ViewUpdateTask(light).run();
		new ViewRefreshTask(light).run();
		new DrawerUpdateTask(light).run();
	}
}
