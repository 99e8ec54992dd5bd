/*
 * Keeps a screen-state receiver alive by owning it inside a long-running service. Screen on and
 * off broadcasts reach only receivers registered at runtime, so the receiver must live in a
 * running component. AlarmReceiver starts this service, and every start command reaches
 * onStartCommand. That method promotes the service to the foreground when needed and registers the
 * receiver only the first time. The receiver is unregistered in onDestroy. Its foreground
 * notification opens the app's system details page when tapped, and the notification's channel is
 * created just before the service goes foreground.
 */
package com.ixdalio.flashlight.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.flashlight.R;

/**
 * Registers a StateScreenReceiver for ACTION_SCREEN_ON and ACTION_SCREEN_OFF broadcasts.
 * On Android O+ this service is moved into the foreground.
 */
public class BroadcastReceiverService extends Service {

    /**
     * Null until the first start command. Once it is non-null it marks the receiver as registered;
     * registerReceiver and onDestroy both read it.
     */
    private StateScreenReceiver receiver;

    private static final String BROADCAST_RECEIVER_SERVICE_CHANNEL_ID = "broadcast_receiver_service";
    /**
     * Passed to startForeground, which rejects an id of zero. It differs from FlashLightService's
     * id, so the two notifications do not replace each other.
     */
    private static final int BROADCAST_RECEIVER_SERVICE_NOTIFICATION_ID = 1843;

    @Override
    public void onCreate() {
        super.onCreate();
        if (AdFactory.LOG) {
            Log.i("IDMOBILE","BroadcastReceiverService.onCreate");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "BroadcastReceiverService.onStartCommand: SDK_INT=" + Build.VERSION.SDK_INT);
        }
        // On O and later AlarmReceiver starts this service with startForegroundService, which
        // requires a startForeground call soon afterwards or the system stops the service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground();
        }

        registerReceiver();

        // If the process is killed, the service is not recreated on its own. The next
        // AlarmReceiver firing starts it again.
        return START_NOT_STICKY;
    }

    /**
     * Each alarm firing sends another start command, so without the guard below the same
     * broadcasts would be registered several times.
     */
    private void registerReceiver() {
        // already registered by an earlier start command
        if (receiver != null) {
            return;
        }
        if (AdFactory.LOG) {
            Log.i("IDMOBILE","BroadcastReceiverService.registerReceiver: registering StateScreenReceiver for ACTION_SCREEN_ON and ACTION_SCREEN_OFF intents");
        }
        receiver = new StateScreenReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        // Registered on the service's own context, so the receiver lives only as long as this
        // service instance.
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE","BroadcastReceiverService.onDestroy");
        }
        super.onDestroy();

        unregisterReceiver(receiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE","BroadcastReceiverService.onBind");
        }
        return null;
    }

    private void startForeground() {
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "BroadcastReceiverService.startForeground");
        }

        // The channel is created before startForeground so that on O and later the notification is
        // posted to a channel that already exists.
        Notification notification = getNotification();
        if (notification != null) {
            createNotificationChannel();
            startForeground(BROADCAST_RECEIVER_SERVICE_NOTIFICATION_ID, notification);
        }
    }

    private void createNotificationChannel() {
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "BroadcastReceiverService.createNotificationChannel: SDK_INT=" + Build.VERSION.SDK_INT);
        }
        // Notification channels exist only from O onward. Older versions need no channel and
        // return here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        CharSequence name = getString(R.string.broadcast_receiver_service_channel_name);
        String description = getString(R.string.broadcast_receiver_service_channel_description);
        // High importance keeps the notification visible. Lights, vibration and sound are turned
        // off just below, so it does not alert the user.
        NotificationChannel channel = new NotificationChannel(
                BROADCAST_RECEIVER_SERVICE_CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(description);
        channel.enableLights(false);
        channel.enableVibration(false);
        channel.setSound(null, null);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        // Calling this again with an existing id does not duplicate the channel, so running it on
        // every start command is harmless.
        notificationManager.createNotificationChannel(channel);
    }

    private Notification getNotification() {
        // Tapping the notification opens the system settings page for the app's package.
        Intent details = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        details.setData(Uri.parse("package:com.ixdalio.flashlight"));
        PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, details, 0);

        // setWhen(0) together with setShowWhen(false) hides the timestamp. Ongoing and no
        // auto-cancel keep the notification in place while the service runs.
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), BROADCAST_RECEIVER_SERVICE_CHANNEL_ID)
                .setContentIntent(pending)
                .setSmallIcon(R.drawable.ic_flashlight_black)
                .setWhen(0)
                .setShowWhen(false)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.broadcast_receiver_service_notification))
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setOngoing(true)
                .setAutoCancel(false).build();
        // The flags are set on the built object so the user cannot clear the notification while
        // the service is in the foreground.
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

        return notification;
    }
}
