/*
 * Checks the rows that the other-apps screen builds into its content layout, in the default locale
 * and in Swiss French, and what the first three rows open.
 */
package com.ixdalio.flashlight.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdalio.bugreport.ActivityReport;
import com.ixdalio.flashlight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OthersAppsActivityTest {

    /**
     * Reads a row's title. A row with an item title view uses that view; other rows, such as the
     * section title, are TextViews themselves. Any other kind of row fails the cast.
     */
    private static String titleOf(ViewGroup content, int row) {
        TextView title = (TextView) content.getChildAt(row).findViewById(R.id.item_otherapps_title);
        return title == null ? ((TextView) content.getChildAt(row)).getText().toString() : title.getText().toString();
    }

    @Test
    public void theRowsShareRateReportAndPromoteTheStoresApps() {
        OthersAppsActivity activity = Robolectric.buildActivity(OthersAppsActivity.class).setup().get();
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.layout_content);
        // Share, rate, problem, separator, title, then horoscope, elle, weather and asthma.
        assertEquals(9, content.getChildCount());
        assertEquals("Our apps on Google Play", titleOf(content, 4));

        // Row 0 opens a dialog, row 1 opens this app's store page, and row 2 opens the report
        // activity with the empty JSON object "{}" as its developer arguments.
        content.getChildAt(0).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        content.getChildAt(1).performClick();
        assertEquals("market://details?id=com.ixdalio.flashlight", shadowOf(activity).getNextStartedActivity().getDataString());
        content.getChildAt(2).performClick();
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityReport.class.getName(), report.getComponent().getClassName());
        assertEquals("{}", report.getStringExtra(ActivityReport.KEY_ARGUMENTS_DEV));
    }

    @Test
    @Config(qualifiers = "fr-rCH")
    public void inSwitzerlandTheSwissAppsAreListedToo() {
        OthersAppsActivity activity = Robolectric.buildActivity(OthersAppsActivity.class).setup().get();
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.layout_content);
        // Swiss French adds two rows, taking the count from 9 to 11, and places the two Swiss apps
        // at positions 8 and 9.
        assertEquals(11, content.getChildCount());
        assertEquals(activity.getString(R.string.otherapps_swisstraffic_title), titleOf(content, 8));
        assertEquals(activity.getString(R.string.otherapps_swisscontests_title), titleOf(content, 9));
    }
}
