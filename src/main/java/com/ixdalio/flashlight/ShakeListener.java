package com.ixdalio.flashlight;

/**
 * Told of each shake the ShakeDetector sees. The service takes the shake as notifyShake; the
 * main screen as onShake, to which notifyShake hands it by default.
 */
interface ShakeListener {

	default void notifyShake() {
		onShake();
	}

	default void onShake() {
	}
}
