/*
 * Starts FlashLightService in response to system broadcasts and passes a "screenOff" extra with
 * each start. After boot the service starts only when the saved "torchmode" preference is true. On
 * each screen-off or screen-on event the flag is set to match that event, and other actions are
 * only logged in debug mode.
 */
package com.ixdalio.flashlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class BCReceiver extends BroadcastReceiver
{

	
	private String TAG="BCReceiver";
	private boolean screenOff;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
				
        if (FlashLight.debugMode)
        {
        	Log.e(TAG, intent.getAction());
        }
		
		
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
		{
			 SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			 // The default here is false, so a device that never saved the preference does not
			 // start the service at boot.
			 boolean torchMode = preferences.getBoolean("torchmode", false);
			if (torchMode)
			{
				if (FlashLight.debugMode)
				{
					Log.e("onReceive ACTION_BOOT_COMPLETED", "torch mode on start service");
				}
				
				
				Intent ni= new Intent(context, FlashLightService.class);
				// The boot start always reports the screen as on.
				ni.putExtra("screenOff", false);
				context.startService(ni);
			}else
			{
				if (FlashLight.debugMode)
				{
					Log.e("onReceive ACTION_BOOT_COMPLETED", "torch mode on off NOT start service");
				}	
			}
			
		}
		else
		{
			boolean start=false;
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
			{
				screenOff=true;
				start=true;
			}
			else
			{
				if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
				{
					screenOff=false;
					start=true;
				}
			}
			
			// Only the screen-off and screen-on branches set start, so any other action reaches
			// here with start false and starts nothing.
			if (start)
			{
				Intent ni= new Intent(context, FlashLightService.class);
				ni.putExtra("screenOff", screenOff);
				context.startService(ni);
			}
		}

	}

	
	
	
	

	

}
