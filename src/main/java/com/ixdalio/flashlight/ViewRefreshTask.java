/*
 * Sets the bottom block and switch images from FlashLight.hasFlash and torchMode. A device without
 * a flash gets the no-LED image whatever torchMode holds.
 */
package com.ixdalio.flashlight;

/**
 * Shows the light mode: torch or screen, or no LED at all.
 */
class ViewRefreshTask implements Runnable {

	private final FlashLight light;

	ViewRefreshTask(FlashLight light) {
		this.light = light;
	}

	@Override
	public void run() {
		// Only bottomBlockView is checked; until it is set the task does nothing.
		if (light.bottomBlockView == null) {
			return;
		}
		if (!FlashLight.hasFlash) {
			light.bottomBlockView.setImageResource(R.drawable.bottomnoled);
			light.switchView.setImageResource(R.drawable.slideright);
		} else if (light.torchMode) {
			light.bottomBlockView.setImageResource(R.drawable.bottomledon);
			// The switch shows sliderleft only in torch mode; both other cases show slideright.
			light.switchView.setImageResource(R.drawable.sliderleft);
		} else {
			light.bottomBlockView.setImageResource(R.drawable.bottomscreenon);
			light.switchView.setImageResource(R.drawable.slideright);
		}
	}
}
