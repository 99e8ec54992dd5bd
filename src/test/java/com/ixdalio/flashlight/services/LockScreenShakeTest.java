/*
 * Robolectric test of the whole lock-screen shake path. BroadcastReceiverService listens for the
 * screen, screen-on starts FlashLightService, whose accelerometer listener toggles the torch on
 * each detected shake, and screen-off stops that service. Device sets up the torch, the sounds and
 * an accelerometer on a locked screen before anything starts.
 */
package com.ixdalio.flashlight.services;

import static com.ixdalio.flashlight.Loopers.idleFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;

import com.ixdalio.flashlight.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LockScreenShakeTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void onTheLockScreenAShakeSwitchesTheLightOnAndAnotherOff() throws Exception {
        Device.installTorch();
        Device.playSounds();
        Sensor accelerometer = Device.installLockedAccelerometer();

        Robolectric.buildService(BroadcastReceiverService.class).create().startCommand(0, 1);
        application.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idleFor(0);
        // The intent the receiver started with is reused to build FlashLightService, so the
        // service runs with exactly what the receiver sent.
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(FlashLightService.class.getName(), started.getComponent().getClassName());

        ServiceController<FlashLightService> service = Robolectric.buildService(FlashLightService.class, started).create().startCommand(0, 1);
        // Gives the service's start-up work time to finish and drains the looper before the first
        // shake.
        Thread.sleep(100);
        idleFor(0);
        Device.shake(accelerometer);
        Device.awaitTorch(true);
        // A detection is followed by about a second in which readings are ignored.
        Thread.sleep(1100);
        Device.shake(accelerometer);
        Device.awaitTorch(false);

        application.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(0);
        // Screen-off must stop the same service class that screen-on started.
        assertEquals(FlashLightService.class.getName(), shadowOf(application).getNextStoppedService().getComponent().getClassName());
        service.destroy();
    }
}
