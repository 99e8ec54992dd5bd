/*
 * Drives the more-apps and popup demo activities under Robolectric against a local web service
 * started before each test. Buttons are clicked by their position in the layout, and the main
 * looper is idled until asynchronous loads finish. Started activities are read from the
 * application's shadow. The popup's progress is read from the app's shared preferences through
 * PopupManager's keys.
 */
package com.ixdalio.spikemoreapps;

import static com.ixdalio.flashlight.Loopers.idleFor;
import static com.ixdalio.flashlight.Loopers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdalio.android.moreapps.MoreappsActivity;
import com.ixdalio.android.popup.PopupManager;
import com.ixdalio.stubs.WebServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SpikeActivitiesTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        WebServices.start();
    }

    /** The demo layouts' buttons, in their order, as a user sees them. */
    private static View button(View anyChild, int index) {
        // The button is reached through a known view's parent, so the index counts siblings in
        // layout order; reordering the demo layout breaks these tests.
        return ((ViewGroup) anyChild.getParent()).getChildAt(index);
    }

    private Intent awaitStartedActivity() throws Exception {
        // Each round idles the looper for 100 ms until some activity start has been recorded. The
        // peek leaves the start queued, and getNextStartedActivity then removes it, so the next
        // call sees only later starts.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                idleFor(100);
                return shadowOf(application).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(application).getNextStartedActivity();
    }

    @Test
    public void moreappsDemoLoadsThenShowsTheTypedList() throws Exception {
        SpikeMoreappsActivity activity = Robolectric.buildActivity(SpikeMoreappsActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.language)).setText("fr");
        final View show = activity.findViewById(R.id.show_button);
        // Show stays disabled until a load has finished; sibling 3 of the show button starts that
        // load.
        assertEquals(false, show.isEnabled());
        button(show, 3).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return show.isEnabled();
            }
        });
        show.performClick();
        Intent intent = awaitStartedActivity();
        assertEquals(MoreappsActivity.class.getName(), intent.getComponent().getClassName());
        // The language typed before loading reaches the started MoreappsActivity as its "language"
        // extra.
        assertEquals("fr", intent.getStringExtra("language"));

        // A store that is not a number loads nothing.
        ((TextView) activity.findViewById(R.id.store)).setText("");
        button(show, 3).performClick();
        // No idling here: the click itself must leave show disabled again, even though the earlier
        // load had enabled it.
        assertEquals(false, show.isEnabled());
    }

    @Test
    public void popupDemoShowsMoreAppsThenTheInterstitial() throws Exception {
        SpikePopupActivity activity = Robolectric.buildActivity(SpikePopupActivity.class).setup().get();
        View bundle = activity.findViewById(R.id.app_bundle);
        // The wait ends once PopupManager.PREFERENCE_LOAD_TIME is saved. The short sleep and
        // zero-length idle then let any work still running post its result before the first click.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE).contains(PopupManager.PREFERENCE_LOAD_TIME);
            }
        });
        Thread.sleep(100);
        idleFor(0);

        // The first start brings the weekly more-apps popup, shown at the next action.
        button(bundle, 3).performClick();
        assertEquals(MoreappsActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());

        // The second start is the interstitial's turn.
        button(bundle, 1).performClick();
        Thread.sleep(100);
        // The second start counts only once PREFERENCE_START_COUNT reads 2, and the next click
        // must not come before that.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE).getInt(PopupManager.PREFERENCE_START_COUNT, 0) == 2;
            }
        });
        button(bundle, 3).performClick();
        idleFor(0);
        // The interstitial shows as an AlertDialog, and getLatestDialog returns the last dialog
        // shown, so its title identifies it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Interstitial", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void theRotatedPopupDemoStillTakesItsButtons() {
        // recreate() destroys the activity and builds it again as a rotation does, and the click
        // has to reach the new instance's buttons.
        ActivityController<SpikePopupActivity> controller = Robolectric.buildActivity(SpikePopupActivity.class).setup().recreate();
        button(controller.get().findViewById(R.id.app_bundle), 3).performClick();
        idleFor(0);
        // Only the first creation counted as a start.
        assertEquals(1, application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE).getInt(PopupManager.PREFERENCE_START_COUNT, 0));
    }
}
