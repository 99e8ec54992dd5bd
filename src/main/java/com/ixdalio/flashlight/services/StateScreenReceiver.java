/*
 * Turns screen broadcasts into the FlashLightService lifecycle. Screen on starts the service,
 * using a foreground start on O and later, and screen off stops it, so shake detection runs only
 * while the screen is on. Any other action falls through the switch untouched.
 */
package com.ixdalio.flashlight.services;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ixdalio.flashlightlibrepair.light_manager.LogC;

public class StateScreenReceiver extends BroadcastReceiver{
	
	public final static String TAG = "FlashLightService";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LogC.i(TAG, "Screen receiver:"+intent.getAction());
		Intent serviceIntent = new Intent(context, FlashLightService.class);
		// A switch on a String throws NullPointerException if the action is null.
		switch (intent.getAction()) {
			case Intent.ACTION_SCREEN_ON:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					startForegroundServiceApi26(context, serviceIntent);
				} else {
					context.startService(serviceIntent);
				}
				break;
			case Intent.ACTION_SCREEN_OFF:
				context.stopService(serviceIntent);
				break;
		}
	}

	@TargetApi(Build.VERSION_CODES.O)
	private void startForegroundServiceApi26(Context context, Intent intentService) {
		context.startForegroundService(intentService);
	}
}
