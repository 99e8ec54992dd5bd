package com.ixdalio.flashlight;

import android.content.Context;

/**
 * The shake detector of the old screens, over the current detector: start or register listens to
 * the accelerometer, stop or unregister stops, release frees it for good. configure must come
 * before each start, since stopping forgets the listener.
 */
class ShakeDetector implements com.ixdalio.flashlight.flash_light.ShakeDetector.IsShakeDetected {

	private final com.ixdalio.flashlight.flash_light.ShakeDetector detector;
	private ShakeListener listener;

	ShakeDetector(Context context) {
		detector = new com.ixdalio.flashlight.flash_light.ShakeDetector(context);
	}

	void configure(int sensibility, ShakeListener listener) {
		this.listener = listener;
		detector.init(sensibility, this);
	}

	void register() {
		detector.registerGesture();
	}

	void unregister() {
		detector.unregisterGesture();
	}

	void start() {
		register();
	}

	void stop() {
		unregister();
	}

	void release() {
		detector.clean();
		listener = null;
	}

	@Override
	public void onShakeDetected() {
		if (listener != null) {
			listener.notifyShake();
		}
	}
}
