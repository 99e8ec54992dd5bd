/*
 * Robolectric tests of FlashLightActivity's main screen. They drive it through view clicks,
 * lifecycle steps and broadcasts, and check the results through the drawable resource each
 * ImageView was built from, saved preferences, started activities and services, and scheduled
 * alarms. Device.installTorch() provides a camera torch; without it the screen runs in
 * screen-light mode, which the colour and auto-start tests rely on. Each test seeds the
 * preferences it needs before building the activity, because the activity reads them while it is
 * being set up.
 */
package com.ixdalio.flashlight.flash_light;

import static com.ixdalio.flashlight.Loopers.idleFor;
import static com.ixdalio.flashlight.Loopers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.ixdalio.flashlight.R;
import com.ixdalio.flashlight.Device;
import com.ixdalio.flashlight.services.BroadcastReceiverService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FlashLightActivityTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application);

    /**
     * Identifies an icon by the resource id its drawable was created from, through Robolectric's
     * shadow, so the tests can compare against R.drawable constants.
     */
    private static int imageOf(FlashLightActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void thePowerButtonSwitchesTheSelectedLight() throws Exception {
        Device.installTorch();
        FlashLightActivity activity = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        activity.findViewById(R.id.ivmainbt).performClick();
        // The torch is switched off the main thread, so the test waits for the device state before
        // checking the icon.
        Device.awaitTorch(true);
        assertEquals(R.drawable.poweron, imageOf(activity, R.id.ivmainbt));
        activity.findViewById(R.id.ivmainbt).performClick();
        Device.awaitTorch(false);
        assertEquals(R.drawable.poweroff, imageOf(activity, R.id.ivmainbt));
    }

    @Test
    public void withoutTheCameraPermissionItIsRequested() {
        Device.installTorch();
        shadowOf(application).denyPermissions(Manifest.permission.CAMERA);
        FlashLightActivity activity = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        activity.findViewById(R.id.ivmainbt).performClick();
        // 123 is the request code the activity uses for the camera permission. With the permission
        // denied, the click requests it instead of switching the light.
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void inScreenModeThePowerButtonOpensTheScreenLightInTheSavedColour() {
        // No camera flash here: screen mode.
        prefs.edit().putInt("screencol", Color.CYAN).commit();
        FlashLightActivity activity = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        // The bottomnoled image shows that screen mode was chosen, since no torch was installed in
        // this test.
        assertEquals(R.drawable.bottomnoled, imageOf(activity, R.id.ivblocdown));
        activity.findViewById(R.id.ivmainbt).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScreenLightActivity.class.getName(), intent.getComponent().getClassName());
        // The saved "screencol" value is forwarded as the "col" extra. The default of 0 here means
        // a CYAN result can only come from the extra.
        assertEquals(Color.CYAN, intent.getIntExtra("col", 0));
    }

    @Test
    public void soundAndAutoStartAreSavedAndAutoStartLightsAtTheFirstResume() {
        ActivityController<FlashLightActivity> controller = Robolectric.buildActivity(FlashLightActivity.class).setup();
        FlashLightActivity activity = controller.get();
        activity.findViewById(R.id.ivsound).performClick();
        assertEquals(R.drawable.sonoff, imageOf(activity, R.id.ivsound));
        activity.findViewById(R.id.ivauto).performClick();
        assertEquals(R.drawable.autostarton, imageOf(activity, R.id.ivauto));
        // Running the lifecycle through to destroy lets the activity write its settings. The sound
        // flag goes to the "DATA" file, while autoflash goes to the default preferences.
        controller.pause().stop().destroy();
        assertFalse(application.getSharedPreferences("DATA", Context.MODE_PRIVATE).getBoolean("sound", true));
        assertTrue(prefs.getBoolean("autoflash", false));

        // With autoflash saved and no torch installed, a new activity starts ScreenLightActivity
        // on its first resume without any click.
        FlashLightActivity next = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        assertEquals(ScreenLightActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void enablingShakeInTheDrawerSchedulesTheBackgroundServiceAndSavesTheSensitivity() {
        Device.installTorch();
        ActivityController<FlashLightActivity> controller = Robolectric.buildActivity(FlashLightActivity.class).setup();
        FlashLightActivity activity = controller.get();
        ((SlidingDrawer) activity.findViewById(R.id.sdrawer)).open();
        activity.findViewById(R.id.ivSwitchService).performClick();

        assertTrue(prefs.getBoolean(activity.getString(R.string.key_service_enabled), false));
        assertEquals(R.drawable.shakeon, imageOf(activity, R.id.ivSwitchServiceStatus));
        AlarmManager alarms = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        // 30 * 60 * 1000 ms means the background service's alarm repeats every 30 minutes.
        assertEquals(30 * 60 * 1000L, shadowOf(alarms).peekNextScheduledAlarm().interval);
        assertEquals(BroadcastReceiverService.class.getName(), shadowOf(application).getNextStartedService().getComponent().getClassName());

        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(25);
        // The sensitivity is expected to be saved when the activity pauses, so the pause must come
        // before the read.
        controller.pause();
        assertEquals(25, prefs.getInt("sensibility", 0));
    }

    @Test
    public void theBatteryIconAndTheClockFollowTheDevice() throws Exception {
        final FlashLightActivity activity = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        application.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Delivers the battery broadcast, level 45 of scale 100 (45 %), which is expected to map
        // to the bat5 icon.
        idleFor(0);
        assertEquals(R.drawable.bat5, imageOf(activity, R.id.ivbattery));

        final TextView clock = (TextView) activity.findViewById(R.id.tvclock);
        // The clock is filled by a timer. An 8-character text means a full "KK:mm:ss" time is
        // shown.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return clock.getText().length() == 8;
            }
        });
        String shown = clock.getText().toString();
        String now = new SimpleDateFormat("KK:mm:ss").format(new Date());
        // Only the first five characters, hours and minutes, are compared, so a change of seconds
        // between the two readings does not matter.
        assertEquals(now.substring(0, 5), shown.substring(0, 5));
    }

    @Test
    public void theRatingDialogComesAtTheTwentiethStart() {
        // Each launch is expected to advance this counter. Seeded at 19, the first launch below
        // shows no dialog and the second does.
        prefs.edit().putInt("rating", 19).commit();
        Robolectric.buildActivity(FlashLightActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        FlashLightActivity activity = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.rating_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        // After the positive answer, the stored count is expected to be 21.
        assertEquals(21, prefs.getInt("rating", 0));
        // The positive button opens the app's store page through a market: URI built from its
        // package name.
        assertEquals("market://details?id=com.ixdalio.flashlight", shadowOf(application).getNextStartedActivity().getDataString());
    }
}
