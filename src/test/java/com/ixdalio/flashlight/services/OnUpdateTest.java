/*
 * Robolectric test that OnUpdate acts only when its own package is replaced. It fetches a
 * notification after WebServices.start() and schedules one alarm at least an hour ahead, aimed at
 * OnUpdateNotification. That receiver posts notification id 1 in the device language, French here
 * through the fr-rFR qualifier, and tapping the notification resolves to DisclosureActivity.
 */
package com.ixdalio.flashlight.services;

import static com.ixdalio.flashlight.Loopers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixdalio.flashlight.OnUpdateNotification;
import com.ixdalio.stubs.WebServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class OnUpdateTest {

    private final Application application = RuntimeEnvironment.getApplication();

    /** As Android delivers it (Robolectric matches manifest receivers on their actions only). */
    private void packageReplaced(String packageName) {
        new OnUpdate().onReceive(application, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + packageName)));
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void anUpdateOfThisAppSchedulesTheServersNotificationInTheDeviceLanguage() throws Exception {
        WebServices.start();
        final AlarmManager alarms = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        // An update of another package must schedule nothing. The single alarm counted below
        // proves this call was ignored.
        packageReplaced("com.example.other");
        long before = System.currentTimeMillis();
        packageReplaced(application.getPackageName());
        // The alarm is set only after the fetch finishes, so the test polls for it.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(alarms).peekNextScheduledAlarm() != null;
            }
        });
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // The server's notification for version 1.0 comes an hour later.
        assertTrue(alarm.triggerAtTime >= before + 3600 * 1000L);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(OnUpdateNotification.class.getName(), fired.getComponent().getClassName());

        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // Nothing is posted until OnUpdateNotification runs, and id 1 is the notification id it
        // uses.
        assertNull(shadowOf(notifications).getNotification(1));
        new OnUpdateNotification().onReceive(application, fired);
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("Lampe de poche mise à jour", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Secouez votre téléphone pour allumer la lampe.", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping it opens the app's launcher activity.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        // The tap intent is resolved through the package manager, so an implicit launcher intent
        // also passes as long as it lands on DisclosureActivity.
        assertEquals("com.ixdalio.flashlight.activities.DisclosureActivity",
                application.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
    }
}
