package com.ixdalio.flashlight;

import android.hardware.Camera;

/**
 * The first preview frame means the torch preview is up: shakes count again.
 */
class TorchPreviewCallback implements Camera.PreviewCallback {

	private final FlashLightService service;

	TorchPreviewCallback(FlashLightService service) {
		this.service = service;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		service.creatingPreview = false;
		camera.setPreviewCallback(null);
	}
}
