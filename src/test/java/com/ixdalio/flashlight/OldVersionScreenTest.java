/*
 * Checks the main flashlight screen: the power button in torch mode and in screen mode, the sound
 * and auto toggles, the shake switch that starts the service, the battery icon and the rating
 * prompt. Tests choose behaviour by writing the default SharedPreferences with commit() before
 * building the activity. They wait with idleUntil where the result arrives on its own schedule,
 * and with idleFor(0) where only main-looper work is pending. Torch state is read from the
 * activity's camera field and the camera's shadow, and icons from the resource id each ImageView
 * was created from.
 */
package com.ixdalio.flashlight;

import static com.ixdalio.flashlight.Loopers.idleFor;
import static com.ixdalio.flashlight.Loopers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.SlidingDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class OldVersionScreenTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application);

    /**
     * Returns the drawable resource id that an ImageView shows, so icon checks compare R.drawable
     * constants.
     */
    private static int imageOf(FlashLight activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Polls until the torch matches the wanted state. On means the camera exists, is previewing
     * and has flash mode torch; off means the camera field is null again. A camera that is
     * previewing without torch mode keeps the wait going until the ten-second limit.
     */
    private static void awaitTorch(final FlashLight activity, final boolean on) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                Camera camera = activity.camera;
                return on ? camera != null && shadowOf(camera).isPreviewing()
                        && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode())
                        : camera == null;
            }
        });
    }

    @Test
    public void thePowerButtonSwitchesTheCameraTorchAndBack() throws Exception {
        Device.playSounds();
        FlashLight activity = Robolectric.buildActivity(FlashLight.class).setup().get();
        activity.findViewById(R.id.ivmainbt).performClick();
        awaitTorch(activity, true);
        // The camera is kept before switching off, because the field becomes null while the old
        // object still has to be checked for release.
        Camera camera = activity.camera;
        // Pending main-looper work runs before the icon is read, so an icon change posted after
        // the torch came on has been applied.
        idleFor(0);
        assertEquals(R.drawable.poweron, imageOf(activity, R.id.ivmainbt));
        activity.findViewById(R.id.ivmainbt).performClick();
        awaitTorch(activity, false);
        assertTrue(shadowOf(camera).isReleased());
        idleFor(0);
        assertEquals(R.drawable.poweroff, imageOf(activity, R.id.ivmainbt));
    }

    @Test
    public void inScreenModeThePowerButtonOpensTheScreenLight() {
        // torchmode false selects screen mode. The saved screen colour must arrive as the "col"
        // extra of the started screen-light intent.
        prefs.edit().putBoolean("torchmode", false).putInt("screencol", Color.MAGENTA).commit();
        FlashLight activity = Robolectric.buildActivity(FlashLight.class).setup().get();
        activity.findViewById(R.id.ivmainbt).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScreenLightActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Color.MAGENTA, intent.getIntExtra("col", 0));
    }

    @Test
    public void theSoundAndAutoTogglesAreSaved() throws Exception {
        FlashLight activity = Robolectric.buildActivity(FlashLight.class).setup().get();
        activity.findViewById(R.id.ivsound).performClick();
        activity.findViewById(R.id.ivauto).performClick();
        // Each getter's default is the opposite of the expected value, so a key that was never
        // saved keeps the wait going instead of passing by chance.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !prefs.getBoolean("sound", true) && prefs.getBoolean("autoflash", false);
            }
        });
        assertEquals(R.drawable.sonoff, imageOf(activity, R.id.ivsound));
        assertEquals(R.drawable.autostarton, imageOf(activity, R.id.ivauto));
    }

    @Test
    public void theShakeSwitchSavesItAndTurnsTheShakeControlOnAndOff() throws Exception {
        Device.playSounds();
        Sensor accelerometer = Device.installLockedAccelerometer();
        FlashLight activity = Robolectric.buildActivity(FlashLight.class).setup().get();
        ((SlidingDrawer) activity.findViewById(R.id.sdrawer)).open();
        // The preference and the icon change at once on the click. The service start has to be
        // awaited because it only appears after later looper work.
        activity.findViewById(R.id.ivSwitchService).performClick();
        assertTrue(prefs.getBoolean("enabled", false));
        assertEquals(R.drawable.shakeon, imageOf(activity, R.id.ivSwitchServiceStatus));
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(application).peekNextStartedService() != null;
            }
        });
        Intent service = shadowOf(application).getNextStartedService();
        assertEquals(FlashLightService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("enabled", false));

        Device.shake(accelerometer);
        awaitTorch(activity, true);

        // Switching off clears the preference at once. After more than a second of real time
        // another shake is sent, and the torch must still be on, which shows shakes no longer
        // toggle it.
        activity.findViewById(R.id.ivSwitchService).performClick();
        assertFalse(prefs.getBoolean("enabled", true));
        Thread.sleep(1100);
        Device.shake(accelerometer);
        Thread.sleep(200);
        idleFor(0);
        assertTrue(activity.torchOn);
    }

    @Test
    public void theBatteryIconFollowsTheBroadcast() {
        // Re-created, as on rotation, the screen keeps one battery receiver.
        FlashLight activity = Robolectric.buildActivity(FlashLight.class).setup().recreate().get();
        // Counts the registered receivers whose filter has the battery-changed action. After
        // recreate() exactly one must remain, so the first instance's receiver has to be gone.
        int receivers = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(application).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(Intent.ACTION_BATTERY_CHANGED)) receivers++;
        }
        assertEquals(1, receivers);
        // A level of 72 on a scale of 100 must select the bat8 icon.
        application.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 72).putExtra(BatteryManager.EXTRA_SCALE, 100));
        idleFor(0);
        assertEquals(R.drawable.bat8, imageOf(activity, R.id.ivbattery));
    }

    @Test
    public void theRatingPromptComesAtItsCount() {
        // A stored count of 6 must bring up the prompt during this launch. The neutral button then
        // resets the count to 1.
        prefs.edit().putInt("rating", 6).commit();
        Robolectric.buildActivity(FlashLight.class).setup();
        idleFor(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(application.getString(R.string.rating_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idleFor(0);
        assertEquals(1, prefs.getInt("rating", 0));
    }
}
