/*
 * Receives battery broadcasts and shows one of ten level images.
 */
package com.ixdalio.flashlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.ImageView;

/**
 * Shows the battery level in tenths.
 */
class BatteryStatusReceiver extends BroadcastReceiver {

	private static final int[] LEVELS = {R.drawable.bat1, R.drawable.bat2, R.drawable.bat3, R.drawable.bat4, R.drawable.bat5,
			R.drawable.bat6, R.drawable.bat7, R.drawable.bat8, R.drawable.bat9, R.drawable.bat10};

	private final FlashLight light;

	BatteryStatusReceiver(FlashLight light) {
		this.light = light;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Converts the raw level to a percentage, e.g. level 37 on a scale of 50 gives 74; a
		// missing or zero scale falls back to 100, avoiding a division by zero.
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / (scale > 0 ? scale : 100);
		ImageView view = (ImageView) light.findViewById(R.id.ivbattery);
		if (view != null) {
			// For 74 percent, 7 picks bat8, and 100 percent clamps 10 to 9, which picks bat10.
			view.setImageResource(LEVELS[Math.max(0, Math.min(9, level / 10))]);
		}
	}
}
