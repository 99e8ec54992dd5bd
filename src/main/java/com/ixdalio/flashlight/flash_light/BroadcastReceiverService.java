/*
 * Keeps a BCReceiver registered for screen and boot broadcasts while the service lives,
 * registering in onCreate and unregistering in onDestroy. Each start decides whether the service
 * should keep running. When the restart option is on, it schedules an alarm that starts the
 * service again after the configured interval.
 */
package com.ixdalio.flashlight.flash_light;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.ixdalio.flashlight.PrefsUtils;

public class BroadcastReceiverService extends Service
{
    private BCReceiver receiver;

    @Override
    public void onCreate()
    {
        super.onCreate();
        receiver = new BCReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        boolean serviceCanRunCurrentlyEnabled;

        // read the enabled flag from the intent extras, or else from the saved configuration
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("enabled"))
        {
            serviceCanRunCurrentlyEnabled = intent.getExtras().getBoolean("enabled");
        }
        else
        {
            // Alarm-triggered starts carry no extras and so take this branch, reading the file
            // PrefsUtils writes.
            serviceCanRunCurrentlyEnabled = PrefsUtils.isServiceEnabled(this);
        }

        if (serviceCanRunCurrentlyEnabled)
        {
            // create the run again if the user enable it
            if (PrefsUtils.isRestartServiceEnabled(this))
            {
                Intent intentService = new Intent(this, BroadcastReceiverService.class);
                // The same request code and intent give the same PendingIntent each time, so
                // setting the alarm again replaces the pending one instead of adding another. With
                // the default 10-minute interval the next start comes 600000 ms from now. RTC does
                // not wake a sleeping device, so delivery may come later.
                PendingIntent pendingIntent = PendingIntent.getService(this, 0, intentService, 0);
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + PrefsUtils.getRestartInterval(this), pendingIntent);
            }
            return START_STICKY;
        }
        else
        {
            // When disabled, the service stops and asks not to be recreated; onDestroy then
            // unregisters the receiver.
            this.stopSelf();
            return START_NOT_STICKY;
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}
