/*
 * Keeps a repeating alarm and the screen-listening BroadcastReceiverService in step with the
 * "service enabled" preference. updateAlarm reads that preference and the interval, then schedules
 * or cancels an inexact repeating broadcast aimed back at this same receiver, and finally calls
 * updateService. Each alarm firing lands in onReceive, which only re-runs updateService. That
 * restarts the service if the system killed it, or stops it if the setting was turned off.
 */
package com.ixdalio.flashlight.services;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.ixdalio.flashlightlibrepair.light_manager.LogC;
import com.ixdalio.flashlight.R;

public class AlarmReceiver extends BroadcastReceiver{

	public final static String TAG = "FlashLightService";
	public static final String ACTION_ALARM_LISTEN_SCREEN = "com.ixdalio.flashlight.LISTEN_SCREEN";

	@Override
	public void onReceive(Context context, Intent intent) {
		LogC.i(TAG, "OnReceive AlarmReceiver");
		updateService(context);
	}

	private void updateService(Context context) {
		LogC.i(TAG, "Updating service");
		SharedPreferences sharedPreferences =   PreferenceManager.getDefaultSharedPreferences(context);
		// The default is false when the key was never written, so the service stays stopped until
		// the user enables it.
		boolean check = sharedPreferences.getBoolean(context.getString(R.string.key_service_enabled), false);

		Intent intentService = new Intent(context, BroadcastReceiverService.class);
		if (check) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundServiceApi26(context, intentService);
			} else {
				context.startService(intentService);
			}
		} else {
			context.stopService(intentService);
		}
	}

	/**
	 * Keeps the API 26 call in its own method so the annotation covers it; the SDK check in
	 * updateService guards every call.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private void startForegroundServiceApi26(Context context, Intent intentService) {
		context.startForegroundService(intentService);
	}

	public void updateAlarm(Context context) {
		LogC.i(TAG, "Updating alarm");
		SharedPreferences sharedPreferences =   PreferenceManager.getDefaultSharedPreferences(context);
		// check if the service is activated
		boolean check = sharedPreferences.getBoolean(context.getString(R.string.key_service_enabled), false);
		// Time interval
		String interval = sharedPreferences.getString(context.getString(R.string.key_interval_service), "30");
		// A stored value that is not a number throws NumberFormatException here, before any alarm
		// or service change.
		int interv = Integer.parseInt(interval);
		long millis = AlarmManager.INTERVAL_HALF_HOUR;
		// Any value other than 15, 30 or 60 keeps the half-hour default; for example, "45" gives
		// INTERVAL_HALF_HOUR.
		switch(interv) {
		case 15:
			millis = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
			break;
		case 30:
			millis = AlarmManager.INTERVAL_HALF_HOUR;
			break;
		case 60:
			millis = AlarmManager.INTERVAL_HOUR;
			break;
		}
		//Intent
		Intent intentAlarm = new Intent(context, AlarmReceiver.class);
		intentAlarm.setAction(ACTION_ALARM_LISTEN_SCREEN);

		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Scheduling and cancelling both build the broadcast with request code 5421 and the same
		// action, so they refer to the same alarm.
		PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(context, 5421, intentAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
		// The first trigger is one interval after now; for example, 15 gives about 15 minutes,
		// then it repeats inexactly. RTC does not wake a sleeping device, so a firing may wait
		// until the device wakes.
		if (check) {
			// start service with alarm
			alarm.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis()+millis, millis, pendingIntentAlarm);
		}
		else
		{
			// cancel alarm; the service is stopped below
			alarm.cancel(pendingIntentAlarm);
			
		}
		// Runs in both branches, so disabling the setting stops the service at once rather than at
		// the next firing.
		updateService(context);
	}
}
