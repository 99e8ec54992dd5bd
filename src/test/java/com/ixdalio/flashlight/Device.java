/*
 * Static helpers that shape the device Robolectric presents: a back camera "0" with a torch and
 * camera permission, playable media, a locked device with an accelerometer, and plain-text send
 * targets. Tests call an install helper before the app looks for the feature. They then drive or
 * observe it through awaitTorch, isTorchOn, shake or analyticsEventSent. The torch and
 * accelerometer helpers read the same system services that they set up.
 */
package com.ixdalio.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

/**
 * Test helper: what the device offers the app under Robolectric.
 */
public final class Device {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private Device() {
    }

    /**
     * A camera flash, whose torch the repair screen chose to drive through the camera service, and
     * the camera permission granted.
     */
    public static void installTorch() {
        Application application = RuntimeEnvironment.getApplication();
        // The app sees a flash only if the feature flag and a camera with FLASH_INFO_AVAILABLE
        // both exist. Camera "0" is the id isTorchOn reads later.
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf((CameraManager) application.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
        // The "Lights" preference names the light class to use, so the app skips choosing one and
        // drives the torch through the camera service.
        application.getSharedPreferences("Lights", Context.MODE_PRIVATE).edit().putString("class_name_light", "StandardLightMarshmallow").commit();
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Waits until the torch is in the given state. */
    public static void awaitTorch(final boolean on) throws Exception {
        Loopers.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Compares the torch state of camera "0" with the wanted state on each check, so
                // the call returns only once they match.
                return isTorchOn() == on;
            }
        });
    }

    /** Whether the analytics stand-in has logged an event with this action. */
    public static boolean analyticsEventSent(String action) {
        // Events are found by scanning log lines under the FirebaseAnalytics tag for the text
        // "action=" followed by the action.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.contains("action=" + action)) return true;
        }
        return false;
    }

    public static boolean isTorchOn() {
        Application application = RuntimeEnvironment.getApplication();
        // Reads camera "0", the one installTorch adds; this assumes installTorch has already run.
        return shadowOf((CameraManager) application.getSystemService(Context.CAMERA_SERVICE)).getTorchMode("0");
    }

    /** Media files play (Robolectric knows none by itself). */
    public static void playSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Every data source gets a 100 ms duration and no preparation delay, so any sound
                // file prepares and plays.
                return new ShadowMediaPlayer.MediaInfo(100, 0);
            }
        });
    }

    /** An accelerometer, and the device locked, as when the phone lies in a pocket. */
    public static Sensor installLockedAccelerometer() {
        Application application = RuntimeEnvironment.getApplication();
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) application.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        // Restricted input mode makes the keyguard report the device as locked.
        shadowOf((KeyguardManager) application.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        return accelerometer;
    }

    /** Seven strong side-to-side readings, as a hand shaking the phone gives. */
    public static void shake(Sensor accelerometer) throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        for (int i = 0; i < 7; i++) {
            // Even readings push 20 on x and odd readings 30 on y, so seven readings give four x
            // pushes and three y pushes in turn.
            float[] values = i % 2 == 0 ? new float[] {20f, 0f, 0f} : new float[] {0f, 30f, 0f};
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, values).build());
            // Each reading is followed by 15 ms of real time, about 105 ms for all seven.
            Thread.sleep(15);
        }
    }

    /** An installed app that takes plain text to send. */
    public static void addSendTarget(String packageName, String className) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = className;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        // The class name doubles as the label, so a chooser list has text to show for the target.
        info.nonLocalizedLabel = className;
        // The info is returned for an ACTION_SEND intent typed text/plain, the kind the share
        // dialog queries.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }
}
