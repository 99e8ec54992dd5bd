package com.ixdalio.flashlight;

import android.os.PowerManager;

/**
 * Keeps the screen awake while the light is on and lets it sleep again once off; the views
 * follow.
 */
class ServiceStateTask implements Runnable {

	private final FlashLight light;

	ServiceStateTask(FlashLight light) {
		this.light = light;
	}

	@Override
	public void run() {
		if (light.torchOn && light.wakeLock == null) {
			light.wakeLock = light.powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "FlashLight:light");
			light.wakeLock.acquire();
		} else if (!light.torchOn && light.wakeLock != null) {
			light.wakeLock.release();
			light.wakeLock = null;
		}
		new ViewUpdateTask(light).run();
	}
}
