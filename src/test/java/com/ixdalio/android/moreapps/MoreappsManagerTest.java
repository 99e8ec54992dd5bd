/*
 * Tests the more-apps flow against the stub web server. A loaded list is cached in preferences and
 * opens MoreappsActivity, and its Install button opens a market link. An order string that names a
 * bundle with no entry drops that bundle. With the server stopped, loading fails and showMoreapps
 * opens the developer page instead. The static load helper turns the callback-based
 * MoreappsManager.load into a blocking call that returns the listener's outcome.
 */
package com.ixdalio.android.moreapps;

import static com.ixdalio.flashlight.Loopers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.spikemoreapps.R;
import com.ixdalio.stubs.WebServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MoreappsManagerTest {

    /**
     * Robolectric's application serves as the context for every manager built here, and its shadow
     * is read to see which activity was started.
     */
    private final Application application = RuntimeEnvironment.getApplication();

    /** Loads the list and returns what the listener got: the Moreapps, or "failed". */
    static Object load(MoreappsManager manager, String language) throws Exception {
        // A one-element array lets the anonymous listener write the result back. The slot stays
        // null until either callback runs, and that is exactly what the wait below checks.
        final Object[] outcome = new Object[1];
        manager.load(language, new TaskListener() {
            @Override
            public void onSucceed(Object result) {
                outcome[0] = result;
            }

            @Override
            public void onFailed(Object result) {
                // Failure is reported as the string "failed" so one Object slot can carry both
                // outcomes; whatever payload onFailed receives is dropped.
                outcome[0] = "failed";
            }
        });
        // idleUntil is given a condition that turns true once either callback has filled the slot,
        // so the returned value is never the initial null.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return outcome[0] != null;
            }
        });
        return outcome[0];
    }

    @Test
    public void loadsCachesAndShowsTheList() throws Exception {
        WebServices.start();
        // The Google store constant decides the store whose link form the Install button uses,
        // checked at the end of this test.
        MoreappsManager manager = new MoreappsManager(application, AppUtil.GOOGLE_STORE);
        Moreapps moreapps = (Moreapps) load(manager, "en");

        // The asking app is left out of its own list.
        assertEquals(2, moreapps.size());
        MoreappsItem compass = moreapps.get(0);
        assertEquals("Compass", compass.getTitle());
        // The logo and visual files existing on disk show that loading also fetched the images,
        // not only the list text.
        assertTrue(new File(MoreappsManager.getLogoPath(compass)).isFile());
        assertTrue(new File(MoreappsManager.getVisualPath(compass)).isFile());
        // A fresh manager reading only preferences still finds "Mirror" at index 1, so the list
        // was persisted and not just held by the first manager.
        assertEquals("Mirror", new MoreappsManager(application, AppUtil.GOOGLE_STORE).loadFromPreferences("en").get(1).getTitle());

        // With a list loaded, showMoreapps starts MoreappsActivity; compare the failure test,
        // where the same call opens a web page.
        manager.showMoreapps();
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(MoreappsActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the captured intent so it receives whatever extras the
        // manager put in.
        MoreappsActivity activity = Robolectric.buildActivity(MoreappsActivity.class, intent).setup().get();
        // The title view is not there right after setup, so the test waits for it before reading
        // the first item.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.title) != null;
            }
        });
        assertEquals("Compass", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("Find north wherever you are.", ((TextView) activity.findViewById(R.id.text)).getText().toString());
        assertEquals("Install", ((TextView) activity.findViewById(R.id.button)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.icon)).getDrawable());

        // Clicking Install on Compass gives a market URL built from the package id plus a
        // utm_source tag naming the fragment.
        activity.findViewById(R.id.button).performClick();
        assertEquals("market://details?id=com.ixdalio.compass&utm_source=android_moreapps_fragment",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void anOrderedBundleWithoutAnEntryIsLeftOut() {
        // Only the compass bundle has an item in the map.
        Map<String, MoreappsItem> items = new HashMap<String, MoreappsItem>();
        items.put("com.ixdalio.compass", new MoreappsItem());
        Moreapps moreapps = new Moreapps(AppUtil.GOOGLE_STORE, "en");
        // The order is a comma-separated bundle list; "com.ixdalio.gone" has no entry in the map,
        // so one item remains out of two names.
        moreapps.setOrder("com.ixdalio.gone,com.ixdalio.compass", items);
        assertEquals(1, moreapps.size());
        assertNotNull(moreapps.get(0));
    }

    @Test
    public void withNoListItOpensTheDeveloperPage() throws Exception {
        // With the server stopped, load must end in onFailed.
        WebServices.stop();
        MoreappsManager manager = new MoreappsManager(application, AppUtil.GOOGLE_STORE);
        assertEquals("failed", load(manager, "en"));
        // Because no list was loaded, the manager falls back to an ACTION_VIEW intent on the
        // store's developer page.
        manager.showMoreapps();
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(AppUtil.getDeveloperPageUrl(AppUtil.GOOGLE_STORE), intent.getDataString());
    }
}
