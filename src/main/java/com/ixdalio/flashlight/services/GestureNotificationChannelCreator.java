/*
 * Builds the notification channel that FlashLightService's foreground notification is posted to.
 * Before O it returns at once, since channels do not exist there. Otherwise it creates a
 * high-importance channel with lights, vibration and sound turned off, visible on the lock screen.
 * Creating a channel that already exists does not duplicate it, so callers run this on every
 * start.
 */
package com.ixdalio.flashlight.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.flashlight.R;

/**
 * Creates the channel that the shake notification of FlashLightService, and the update
 * notification of OnUpdateNotification, are posted to.
 */
public class GestureNotificationChannelCreator {

    /**
     * FlashLightService passes this id to startForeground. It differs from the 1843 used by
     * BroadcastReceiverService, so each service keeps its own notification.
     */
    public static final int GESTURE_NOTIFICATION_ID = 1001;
    public static final String GESTURE_CHANNEL_ID = "gesture_notification";

    public static void create(Context context) {
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "GestureNotificationChannelCreator.create: SDK_INT=" + Build.VERSION.SDK_INT);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        CharSequence name = context.getString(R.string.gesture_channel_name);
        String description = context.getString(R.string.gesture_channel_description);
        NotificationChannel channel = new NotificationChannel(GESTURE_CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(description);
        channel.enableLights(false);
        channel.enableVibration(false);
        channel.setSound(null, null);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }
}
