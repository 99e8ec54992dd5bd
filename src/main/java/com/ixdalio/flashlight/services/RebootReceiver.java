/*
 * On any broadcast it receives (its log calls this boot completed), it runs
 * AlarmReceiver.updateAlarm. That rebuilds the repeating alarm and the service state from the
 * stored preferences.
 */
package com.ixdalio.flashlight.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixdalio.flashlightlibrepair.light_manager.LogC;

public class RebootReceiver extends BroadcastReceiver{

	public final static String TAG = "FlashLightService";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LogC.i(TAG, "BCR: Boot completed");
		//Starting alarm
		AlarmReceiver alarmReceiver = new AlarmReceiver();
		alarmReceiver.updateAlarm(context);
	}

}
