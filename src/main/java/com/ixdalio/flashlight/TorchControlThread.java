package com.ixdalio.flashlight;

import android.hardware.Camera;

/**
 * Lights the camera torch through the preview, or puts it out and releases the camera, off the
 * UI thread; the views follow.
 */
class TorchControlThread extends Thread {

	private final FlashLight light;
	private final boolean on;

	TorchControlThread(FlashLight light, boolean on) {
		this.light = light;
		this.on = on;
	}

	@Override
	public void run() {
		CamPreviewTorch preview = light.previewTorch;
		if (preview == null) {
			return;
		}
		synchronized (preview) {
			try {
				if (on) {
					if (light.camera == null) {
						light.camera = Camera.open();
						preview.setCamera(light.camera);
					}
					preview.restartPreview();
				} else {
					preview.stopCamera();
					light.camera = null;
				}
			} catch (Exception e) {
				light.camera = null;
			}
		}
		light.updateViews();
	}
}
