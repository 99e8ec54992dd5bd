/*
 * Runs the background service directly through Robolectric service controllers and chooses its
 * behaviour with the extras of each start intent. The "enabled" extra sets the screen receiver's
 * component state, and false also makes the service stop itself. The shake test follows the
 * service's own fields for the torch, the camera, the preview flag and the shake detector.
 */
package com.ixdalio.flashlight;

import static com.ixdalio.flashlight.Loopers.idleFor;
import static com.ixdalio.flashlight.Loopers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class OldVersionServiceTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void enablingTheServiceEnablesItsReceiverWhichReportsTheScreen() {
        ComponentName receiver = new ComponentName(application, BCReceiver.class);
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1. Enabling must set
        // the receiver component to ENABLED in the package manager.
        Robolectric.buildService(FlashLightService.class, new Intent(application, FlashLightService.class).putExtra("enabled", true)).create().startCommand(0, 1);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, application.getPackageManager().getComponentEnabledSetting(receiver));

        // Each screen broadcast must start the service again with a screenOff extra, true for off
        // and false for on. The getters' defaults are the opposite values, so a missing extra
        // fails.
        application.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(0);
        assertTrue(shadowOf(application).getNextStartedService().getBooleanExtra("screenOff", false));
        application.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idleFor(0);
        assertFalse(shadowOf(application).getNextStartedService().getBooleanExtra("screenOff", true));

        // A second instance started with enabled false must set the receiver to DISABLED and stop
        // itself.
        ServiceController<FlashLightService> disabled = Robolectric.buildService(FlashLightService.class, new Intent(application, FlashLightService.class).putExtra("enabled", false)).create().startCommand(0, 1);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, application.getPackageManager().getComponentEnabledSetting(receiver));
        assertTrue(shadowOf(disabled.get()).isStoppedBySelf());
    }

    @Test
    public void aShakeWhileLockedTogglesTheTorch() throws Exception {
        Device.playSounds();
        Sensor accelerometer = Device.installLockedAccelerometer();
        final FlashLightService service = Robolectric.buildService(FlashLightService.class, new Intent(application, FlashLightService.class).putExtra("screenOff", false))
                .create().startCommand(0, 1).get();
        // The shake acts within the call, with no looper idling: the torch is on and the camera is
        // previewing in torch mode right after it.
        Device.shake(accelerometer);
        assertTrue(service.torchOn);
        Camera camera = service.camera;
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        // Shakes count again once the preview shows its first frame.
        shadowOf(camera).invokePreviewCallback(new byte[0]);
        assertFalse(service.creatingPreview);

        // More than a second of real time separates the two shakes. The second shake turns the
        // torch off and releases the same camera.
        Thread.sleep(1100);
        Device.shake(accelerometer);
        assertFalse(service.torchOn);
        assertTrue(shadowOf(camera).isReleased());

        // Unlocking the phone ends the listening.
        shadowOf((android.app.KeyguardManager) application.getSystemService(android.content.Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(false);
        // After restricted input mode is cleared, the service must drop its shake detector, which
        // shows as the field becoming null within the polling limit.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return service.shakeDetector == null;
            }
        });
    }
}
