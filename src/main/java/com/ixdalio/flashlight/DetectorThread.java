package com.ixdalio.flashlight;

import android.os.PowerManager;

/**
 * Watches the lock screen while the service listens for shakes: the screen stays awake while the
 * light is on, a beep reminds every five minutes of a light left on, and unlocking the phone ends
 * the listening.
 */
class DetectorThread extends Thread {

	private static final long REMINDER_MILLIS = 5 * 60 * 1000;

	private final FlashLightService service;

	DetectorThread(FlashLightService service) {
		this.service = service;
	}

	@Override
	public void run() {
		PowerManager.WakeLock wakeLock = null;
		while (service.shakeDetector != null) {
			if (service.keyguardManager == null || !service.keyguardManager.inKeyguardRestrictedInputMode()) {
				service.unregisterSensors();
				break;
			}
			if (service.torchOn && wakeLock == null) {
				wakeLock = service.powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "FlashLightService:light");
				wakeLock.acquire();
			} else if (!service.torchOn && wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}
			if (service.torchOn && System.currentTimeMillis() - service.lastShakeTime > REMINDER_MILLIS) {
				service.lastShakeTime = System.currentTimeMillis();
				if (service.soundEnabled && FlashLightService.beepPlayer != null) {
					FlashLightService.beepPlayer.start();
				}
			}
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				break;
			}
		}
		if (wakeLock != null) {
			wakeLock.release();
		}
	}
}
