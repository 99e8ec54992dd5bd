package com.ixdalio.flashlight;

import android.content.Intent;

/**
 * Switches the lock-screen shake service on or off; the service enables or disables its boot and
 * screen receiver accordingly.
 */
class TorchSwitchThread extends Thread {

	private final FlashLight light;
	private final boolean on;

	TorchSwitchThread(FlashLight light, boolean on) {
		this.light = light;
		this.on = on;
	}

	@Override
	public void run() {
		Intent service = new Intent(light, FlashLightService.class);
		service.putExtra("enabled", on);
		light.startService(service);
	}
}
