/*
 * Tests the share path. Sharer.share lists the installed send targets in a dialog, and a tap sends
 * the chosen app an ACTION_SEND intent carrying the text and subject.
 * AppUtil.queryIntentActivities returns only the matching activities whose package is in the given
 * list. Targets are registered through Robolectric's package manager, either as direct resolve
 * results from Device.addSendTarget or as activities with real intent filters.
 */
package com.ixdalio.android.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixdalio.android.util.AppUtil;
import com.ixdalio.flashlight.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharerTest {

    @Test
    public void theListSendsTheChosenAppTheText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both targets resolve for a plain-text ACTION_SEND, so the dialog should list two rows.
        Device.addSendTarget("com.example.mail", "com.example.mail.Compose");
        Device.addSendTarget("com.example.chat", "com.example.chat.Share");

        // The share call is expected to open a dialog, which ShadowDialog.getLatestDialog picks up
        // below.
        new Sharer().share(activity, null, "https://apps.example/flashlight", "Try this flashlight", "Flashlight", "FB_APP_ID");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The list is the first child of the dialog's content view.
        ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the chat target, as the component class checked below confirms.
        shadowOf(list).performItemClick(1);

        // The intent was started through the application, so its shadow records it.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.chat.Share", sent.getComponent().getClassName());
        assertEquals("Try this flashlight", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Flashlight", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void onlyTheListedAppsAreFound() throws Exception {
        // Unlike addSendTarget, these activities get real intent filters for ACTION_SEND, DEFAULT
        // and text/plain, so the query goes through filter matching.
        for (String app : new String[] {"com.example.mail", "com.example.chat"}) {
            ComponentName share = new ComponentName(app, app + ".Share");
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("text/plain");
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(share);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(share, filter);
        }
        // The array restricts results to the listed packages. Both apps match the intent, but only
        // chat is listed, so mail is left out and one result remains.
        List<ResolveInfo> found = AppUtil.queryIntentActivities(RuntimeEnvironment.getApplication(), Intent.ACTION_SEND, new String[] {"com.example.chat"});
        assertEquals(1, found.size());
        assertEquals("com.example.chat", found.get(0).activityInfo.packageName);
    }
}
