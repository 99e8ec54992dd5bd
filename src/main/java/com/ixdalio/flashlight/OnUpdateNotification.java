/*
 * Receives a broadcast and posts a notification whose title and text were stored earlier in the
 * app's private shared preferences. Tapping it opens the app's launcher activity. onReceive reads
 * both strings, makes sure the notification channel exists, builds the notification and posts it
 * under a fixed id, so a later update replaces the earlier one instead of stacking.
 */
package com.ixdalio.flashlight;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ixdalio.flashlight.services.GestureNotificationChannelCreator;
import com.ixdalio.flashlight.services.OnUpdate;

public class OnUpdateNotification extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        if (OnUpdate.LOG_UPDATE)
            Log.e("OnUpdateNotification", "onReceive");
        String title = getUpdateTitle(context);
        String text = getUpdateText(context);
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        PackageManager pm = context.getPackageManager();
        notificationIntent = pm.getLaunchIntentForPackage(context
                .getPackageName());
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The channel has to exist before posting on Android 8 and later, or the notification is
        // not shown.
        GestureNotificationChannelCreator.create(context);
        Notification notification = new NotificationCompat.Builder(context, GestureNotificationChannelCreator.GESTURE_CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, 0))
                .build();

        // Auto-cancel removes it once tapped, and insistent repeats its sound until it is
        // dismissed or the shade is opened.
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
        nm.notify(1, notification);
    }

    public String getUpdateTitle(Context context) {
        // Returns null when no title is stored; both getters read the same preferences file, which
        // is named after the package.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("update_title", null);
    }

    public String getUpdateText(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("update_text", null);
    }
}
