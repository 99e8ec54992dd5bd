/*
 * Covers three screens: the legacy preferences, the catalogue web page and the more screen. The
 * preferences test keeps its ActivityController so that it can pause the activity after changing a
 * saved setting, because the alarm is checked at that point. The catalogue test calls the WebView
 * client directly, as a tapped link would.
 */
package com.ixdalio.flashlight.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdalio.flashlight.R;
import com.ixdalio.flashlightlibrepair.light_manager.ActivityRepairSelect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MiddleVersionScreensTest {

    @Test
    public void theLegacyPreferencesShowTheSettingsAndMethodOpenRepairAndUpdateTheAlarm() {
        ActivityController<LegacyPreferencesActivity> controller = Robolectric.buildActivity(LegacyPreferencesActivity.class).setup();
        LegacyPreferencesActivity activity = controller.get();
        // A non-empty list shows the preferences were loaded, and the method label reads
        // OldVersion in this setup.
        assertTrue(((ListView) activity.findViewById(android.R.id.list)).getAdapter().getCount() > 0);
        assertEquals("Method: OldVersion", ((TextView) activity.findViewById(R.id.text_current_method)).getText().toString());
        activity.findViewById(R.id.pref_button_repair).performClick();
        assertEquals(ActivityRepairSelect.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // No alarm exists before the service setting is turned on. Committing it and then pausing
        // must schedule one, so the alarm is set on pause, not when the preference changes.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(activity.getString(R.string.key_service_enabled), true).commit();
        controller.pause();
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void theCataloguePageLoadsAndItsExternalLinksOpenOutside() {
        ListAppsActivity activity = Robolectric.buildActivity(ListAppsActivity.class).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        // Only the prefix is compared, and it fixes language en and country US for the default
        // test locale.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("http://pages.appcatalog.example/multipage?p0=android-moreapps&lang=en&country=US"));
        // The extlink-prefixed address must open the market link in another app and finish the
        // page.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mogo:extlink:market://details?id=com.ixdalio.horoscope");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.ixdalio.horoscope", opened.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theMoreScreenOpens() {
        // isShown() needs the decor view and all its parents to be visible, so this checks the
        // screen reached the visible state.
        assertTrue(Robolectric.buildActivity(MoreActivity.class).setup().get().getWindow().getDecorView().isShown());
    }
}
