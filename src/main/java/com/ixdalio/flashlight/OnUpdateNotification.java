package com.ixdalio.flashlight;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ixdalio.flashlight.services.OnUpdate;

public class OnUpdateNotification extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        if (OnUpdate.LOG_UPDATE)
            Log.e("OnUpdateNotification", "onReceive");
        String title = getUpdateTitle(context);
        getUpdateText(context);
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.icon, title,
                System.currentTimeMillis());
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        PackageManager pm = context.getPackageManager();
        notificationIntent = pm.getLaunchIntentForPackage(context
                .getPackageName());
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
        nm.notify(1, notification);
    }

    public String getUpdateTitle(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("update_title", null);
    }

    public String getUpdateText(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("update_text", null);
    }
}
