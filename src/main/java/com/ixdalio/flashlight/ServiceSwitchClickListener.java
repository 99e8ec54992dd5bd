/*
 * Flips the app-wide static enabled flag when the drawer switch is clicked. It then brings the
 * seek bar and three images in line with the flag, stores it under "enabled" in the activity's
 * preferences and passes it to light.switchTorch. Turning on hands the activity to
 * DrawerOpenListener.listen; turning off stops the activity's shakeDetector if it has one.
 */
package com.ixdalio.flashlight;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

/**
 * The shake switch in the drawer: saves the choice, switches the lock-screen service and this
 * screen's own detector.
 */
class ServiceSwitchClickListener implements View.OnClickListener {

	private final FlashLight light;
	private final SeekBar seekBar;
	private final ImageView switchView;
	private final ImageView shakeMessage;
	private final ImageView handlerView;

	ServiceSwitchClickListener(FlashLight light, SeekBar seekBar, ImageView switchView, ImageView shakeMessage, ImageView handlerView) {
		this.light = light;
		this.seekBar = seekBar;
		this.switchView = switchView;
		this.shakeMessage = shakeMessage;
		this.handlerView = handlerView;
	}

	@Override
	public void onClick(View v) {
		// The new state comes from the static flag, not from the view, so each listener instance
		// toggles the same shared value.
		boolean enabled = !FlashLight.enabled;
		FlashLight.enabled = enabled;
		seekBar.setEnabled(enabled);
		switchView.setImageResource(enabled ? R.drawable.slideright : R.drawable.sliderleft);
		shakeMessage.setImageResource(enabled ? R.drawable.shakeon : R.drawable.shakeoff);
		handlerView.setImageResource(enabled ? R.drawable.tabon : R.drawable.taboff);
		// commit writes synchronously, so the choice is stored before switchTorch runs.
		light.prefs.edit().putBoolean("enabled", enabled).commit();
		light.switchTorch(enabled);
		if (enabled) {
			DrawerOpenListener.listen(light);
		} else if (light.shakeDetector != null) {
			light.shakeDetector.stop();
		}
	}
}
