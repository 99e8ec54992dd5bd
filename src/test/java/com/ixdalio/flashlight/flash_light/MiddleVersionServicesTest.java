/*
 * Robolectric tests of the background parts: BCReceiver at boot, BroadcastReceiverService and its
 * re-arming alarm, FlashLightService's shake detection, and OnUpdate scheduling a notification.
 * BCReceiver starts BroadcastReceiverService only when "service_enabled" is true, and the service
 * then starts FlashLightService on screen-on and stops it on screen-off. The re-arm settings reach
 * the service only when LegacyPreferencesActivity pauses, so each test edits the preferences,
 * pauses that activity, and only then sends the service a start command. Receivers are called
 * directly through onReceive.
 */
package com.ixdalio.flashlight.flash_light;

import static com.ixdalio.flashlight.Loopers.idleFor;
import static com.ixdalio.flashlight.Loopers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.ixdalio.flashlight.Device;
import com.ixdalio.flashlight.OnUpdateNotification;
import com.ixdalio.flashlight.PrefsUtils;
import com.ixdalio.flashlight.activities.LegacyPreferencesActivity;
import com.ixdalio.stubs.WebServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MiddleVersionServicesTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);

    @Test
    public void bootStartsTheEnabledServiceWhichFollowsTheScreen() {
        new BCReceiver().onReceive(application, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With no "service_enabled" stored, boot starts nothing.
        assertNull(shadowOf(application).getNextStartedService());
        PreferenceManager.getDefaultSharedPreferences(application).edit().putBoolean("service_enabled", true).commit();
        new BCReceiver().onReceive(application, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(BroadcastReceiverService.class.getName(), started.getComponent().getClassName());

        // The service registers the receiver, which follows the screen.
        Robolectric.buildService(BroadcastReceiverService.class, started).create().startCommand(0, 1);
        application.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Delivers the screen broadcast on the main looper before the started service is checked.
        idleFor(0);
        assertEquals(FlashLightService.class.getName(), shadowOf(application).getNextStartedService().getComponent().getClassName());
        application.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(0);
        assertEquals(FlashLightService.class.getName(), shadowOf(application).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theServiceReArmsItselfWhenItsSavedSettingsSaySo() {
        // Before the settings were ever saved, the interval is the settings' default.
        assertEquals(10 * 60 * 1000L, PrefsUtils.getRestartInterval(application));
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putBoolean("service_enabled", true)
                .putBoolean("restart_service_enabled", true)
                .putString("time_restart_bg_service", "20").commit();
        // Leaving the settings screen saves them for the service.
        Robolectric.buildActivity(LegacyPreferencesActivity.class).setup().pause();
        long before = System.currentTimeMillis();
        ServiceController<BroadcastReceiverService> service = Robolectric.buildService(BroadcastReceiverService.class).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The string "20" is read as minutes, so the alarm must be at least 20 * 60 * 1000 ms
        // after the time taken just before the start.
        assertTrue(alarm.triggerAtTime >= before + 20 * 60 * 1000L);
        // The alarm's PendingIntent targets BroadcastReceiverService itself, which is how the
        // service re-arms.
        assertEquals(BroadcastReceiverService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        PreferenceManager.getDefaultSharedPreferences(application).edit().putBoolean("service_enabled", false).commit();
        // Switching the service off must also be saved through the settings screen's pause before
        // the service can see it.
        Robolectric.buildActivity(LegacyPreferencesActivity.class).setup().pause();
        // The next start command reads the saved off state, and the service stops itself.
        service.startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aShakeOnTheLockScreenSwitchesTheLightOnAndAnotherOff() throws Exception {
        Device.installTorch();
        Device.playSounds();
        Sensor accelerometer = Device.installLockedAccelerometer();
        ServiceController<FlashLightService> service = Robolectric.buildService(FlashLightService.class, new Intent(application, FlashLightService.class)).create().startCommand(0, 1);
        // A second start command leaves one detector listening.
        service.startCommand(0, 2);
        // Exactly one sensor listener is registered after two start commands.
        assertEquals(1, shadowOf((SensorManager) application.getSystemService(Context.SENSOR_SERVICE)).getListeners().size());
        Device.shake(accelerometer);
        Device.awaitTorch(true);
        // Waits past the pause after a detection, during which readings are ignored, so the second
        // shake counts.
        Thread.sleep(1100);
        Device.shake(accelerometer);
        Device.awaitTorch(false);
        service.destroy();
    }

    @Test
    public void anUpdateFetchesAndSchedulesTheNotification() throws Exception {
        WebServices.start();
        long before = System.currentTimeMillis();
        // The data URI names this app's package, in the form Android uses for
        // ACTION_PACKAGE_REPLACED.
        new OnUpdate().onReceive(application, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + application.getPackageName())));
        // The alarm is scheduled only after a fetch completes off the main thread, so the test
        // polls for it.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(alarms).peekNextScheduledAlarm() != null;
            }
        });
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // 3600 * 1000 ms is one hour after the update was received.
        assertTrue(alarm.triggerAtTime >= before + 3600 * 1000L);
        assertEquals(OnUpdateNotification.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
