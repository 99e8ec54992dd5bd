package com.ixdalio.flashlight;

import android.hardware.Camera;

/**
 * Keeps the flash of a post-autofocus device lit: it pulses autofocus while the preview holds its
 * camera, and ends once stopCamera has released it.
 */
class TorchPulseThread extends Thread {

	private final CamPreviewTorch preview;

	TorchPulseThread(CamPreviewTorch preview) {
		this.preview = preview;
	}

	@Override
	public void run() {
		Camera camera;
		while ((camera = preview.camera) != null) {
			try {
				camera.autoFocus(null);
				camera.cancelAutoFocus();
				Thread.sleep(500);
			} catch (Exception e) {
				return;
			}
		}
	}
}
