/*
 * Reacts to three system broadcasts. After boot it starts BroadcastReceiverService with an
 * "enabled" extra when the "service_enabled" preference is true, and screen on and off start and
 * stop FlashLightService.
 */
package com.ixdalio.flashlight.flash_light;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixdalio.flashlightlibrepair.light_manager.LogC;

public class BCReceiver extends BroadcastReceiver {

	final String TAG = "FlashLightService";

	@Override
	public void onReceive(Context context, Intent intent) {

		switch (intent.getAction()) {

		case Intent.ACTION_BOOT_COMPLETED:
			LogC.i("BCR: Boot completed");
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			// Reads the preference directly, not the file PrefsUtils writes.
			boolean enable = sharedPref.getBoolean("service_enabled", false);
			if (enable) {
				Intent it = new Intent(context, BroadcastReceiverService.class);
				it.putExtra("enabled", true);
				context.startService(it);
			}
			break;

		// Screen on/off broadcasts reach only receivers registered at runtime, which
		// BroadcastReceiverService does for this class.
		case Intent.ACTION_SCREEN_ON:
			LogC.i("BCR: Screen on");
			Intent intentFlashOn = new Intent(context, FlashLightService.class);
			context.startService(intentFlashOn);
			break;

		case Intent.ACTION_SCREEN_OFF:
			LogC.i("BCR: Screen off");
			Intent intentFlashOff = new Intent(context, FlashLightService.class);
			context.stopService(intentFlashOff);
			break;
		}
	}
}
