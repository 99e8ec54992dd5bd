package com.ixdalio.flashlight.services;

import static com.ixdalio.flashlight.Loopers.idleFor;
import static com.ixdalio.flashlight.Loopers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.ixdalio.flashlight.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LockScreenShakeTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);

    /** Seven strong side-to-side readings, as a hand shaking the phone gives. */
    private void shake(Sensor accelerometer) throws Exception {
        for (int i = 0; i < 7; i++) {
            float[] values = i % 2 == 0 ? new float[] {20f, 0f, 0f} : new float[] {0f, 30f, 0f};
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, values).build());
            Thread.sleep(15);
        }
    }

    @Test
    public void onTheLockScreenAShakeSwitchesTheLightOnAndAnotherOff() throws Exception {
        Device.installTorch();
        Device.playSounds();
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf((KeyguardManager) application.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);

        Robolectric.buildService(BroadcastReceiverService.class).create().startCommand(0, 1);
        application.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idleFor(0);
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(FlashLightService.class.getName(), started.getComponent().getClassName());

        ServiceController<FlashLightService> service = Robolectric.buildService(FlashLightService.class, started).create().startCommand(0, 1);
        Thread.sleep(100);
        idleFor(0);
        shake(accelerometer);
        Device.awaitTorch(true);
        // A detection is followed by about a second in which readings are ignored.
        Thread.sleep(1100);
        shake(accelerometer);
        Device.awaitTorch(false);

        application.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(0);
        assertEquals(FlashLightService.class.getName(), shadowOf(application).getNextStoppedService().getComponent().getClassName());
        service.destroy();
    }
}
