package com.ixdalio.flashlight;

import android.content.Intent;
import android.view.View;

/**
 * Opens the page of the maker's other apps.
 */
class MoreAppsClickListener implements View.OnClickListener {

	private final FlashLight light;

	MoreAppsClickListener(FlashLight light) {
		this.light = light;
	}

	@Override
	public void onClick(View v) {
		light.startActivity(new Intent(light, OthersApps.class));
	}
}
