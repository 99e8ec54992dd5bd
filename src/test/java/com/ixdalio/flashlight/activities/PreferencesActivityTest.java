/*
 * Checks the fragment-based preferences screen: its method label, its repair button, the alarm it
 * schedules on pause when the service is enabled, and that recreation leaves exactly one
 * preferences fragment.
 */
package com.ixdalio.flashlight.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Fragment;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.ixdalio.flashlight.R;
import com.ixdalio.flashlightlibrepair.light_manager.ActivityRepairSelect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    @Test
    public void showsTheMethodOpensRepairAndLeavingUpdatesTheAlarm() {
        ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
        PreferencesActivity activity = controller.get();
        assertEquals("Method: OldVersion", ((TextView) activity.findViewById(R.id.text_current_method)).getText().toString());
        activity.findViewById(R.id.pref_button_repair).performClick();
        assertEquals(ActivityRepairSelect.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        // The interval is stored as a string of minutes, so "15" must give a repeat interval of 15
        // × 60 × 1000 = 900000 ms.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.key_service_enabled), true)
                .putString(activity.getString(R.string.key_interval_service), "15").commit();
        // The alarm is read only after pause, which is when leaving the screen applies the saved
        // settings.
        controller.pause();
        assertEquals(15 * 60 * 1000L, shadowOf(alarms).peekNextScheduledAlarm().interval);

        // Re-created, as on rotation, it shows its preferences once.
        controller.resume().recreate();
        // The activity is resumed before recreate() because the test paused it earlier. Fragments
        // are then counted by type, and a second PrefsFragment would mean the list was added again
        // on top of the restored one.
        int lists = 0;
        for (Fragment fragment : controller.get().getFragmentManager().getFragments()) {
            if (fragment instanceof PreferencesActivity.PrefsFragment) lists++;
        }
        assertEquals(1, lists);
    }
}
