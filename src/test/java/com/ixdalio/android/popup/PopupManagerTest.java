/*
 * Drives PopupManager with the stub server serving its rules, and counts the host's interstitial
 * loads and shows through Runnables. On Google Play the start count decides: start 1 opens more
 * apps, start 2 the interstitial, and start 3 shows nothing. On the Samsung store a popup shown to
 * all is capped at its count, and earlier starts are ignored. On the Amazon store the load count
 * picks the turn, and a 60 s minimum delay can still block a due interstitial. Each test first
 * calls notifyStart or notifyLoad and waits for the rules with awaitRules, then calls notifyAction
 * to let the manager pick a popup.
 */
package com.ixdalio.android.popup;

import static com.ixdalio.flashlight.Loopers.idleFor;
import static com.ixdalio.flashlight.Loopers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.ixdalio.android.moreapps.MoreappsActivity;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.stubs.WebServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PopupManagerTest {

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * One-element arrays let the anonymous Runnables increment counters; JUnit builds a new test
     * instance per method, so each test starts at zero.
     */
    private final int[] loads = new int[1];
    private final int[] shows = new int[1];

    @Before
    public void startServer() throws Exception {
        WebServices.start();
    }

    /** A manager wired to count the host's interstitial loads and shows, as the app does. */
    private PopupManager manager(int store) {
        // Each manager reads the same shared preferences, so its counters depend on what is stored
        // there before it is built.
        PopupManager manager = new PopupManager(application, store, "en", false);
        manager.setLoadInterstitial(new Runnable() {
            public void run() {
                loads[0]++;
            }
        });
        manager.setShowInterstitial(new Runnable() {
            public void run() {
                shows[0]++;
            }
        });
        return manager;
    }

    private static void awaitRules(final PopupManager manager) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return manager.isReady();
            }
        });
        // After isReady turns true, a short real sleep lets work that is still finishing land.
        // idleFor(0) then runs what is queued, so the first notifyAction sees the rules applied.
        Thread.sleep(100);
        idleFor(0);
    }

    @Test
    public void onGooglePlayTheFirstStartShowsMoreAppsThenEveryThirdStartAnInterstitial() throws Exception {
        PopupManager manager = manager(AppUtil.GOOGLE_STORE);
        manager.notifyStart();
        awaitRules(manager);
        // Start 1: more apps (weekly, never shown) wins; the interstitial's turn is start 2.
        manager.notifyAction();
        // Each check advances the looper by 100 ms before peeking, so a delayed start of the
        // more-apps screen is reached.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                idleFor(100);
                return shadowOf(application).peekNextStartedActivity() != null;
            }
        });
        assertEquals(MoreappsActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
        // Zero shows confirms more apps took precedence over the interstitial on start 1.
        assertEquals(0, shows[0]);

        // Start 2: the interstitial; more apps waits for its minimum delay.
        manager.notifyStart();
        manager.notifyAction();
        idleFor(0);
        // The manager first asks the host to load an interstitial, then to show it.
        assertEquals(1, loads[0]);
        assertEquals(1, shows[0]);
        // Null means more apps was not started again so soon after start 1.
        assertNull(shadowOf(application).getNextStartedActivity());

        // Start 3: nothing is due.
        manager.notifyStart();
        manager.notifyAction();
        idleFor(0);
        assertEquals(1, shows[0]);
    }

    @Test
    public void aPopupForAllShowsAsManyTimesAsItsCount() throws Exception {
        // Many starts before the popup came under this rule do not count.
        application.getSharedPreferences(application.getPackageName(), 0).edit().putInt(PopupManager.PREFERENCE_START_COUNT, 40).commit();
        PopupManager manager = manager(AppUtil.SAMSUNG_STORE);
        manager.notifyStart();
        awaitRules(manager);
        for (int start = 0; start < 3; start++) {
            if (start > 0) manager.notifyStart();
            manager.notifyAction();
            idleFor(0);
        }
        // Three starts with an action each give two shows, so the third is refused once the
        // popup's count is used up.
        assertEquals(2, shows[0]);
    }

    @Test
    public void offGooglePlayTheLoadRuleAndTheMinimumDelayDecide() throws Exception {
        PopupManager manager = manager(AppUtil.AMAZON_STORE);
        // Off Google Play the load counter, not the start counter, feeds the rule.
        manager.notifyLoad();
        awaitRules(manager);
        // Load 1 of every 2 (phase 1): the interstitial.
        manager.notifyAction();
        idleFor(0);
        assertEquals(1, shows[0]);

        // Load 3 is due again, but the minimum delay of 60 s has not passed.
        manager.notifyLoad();
        // Two more loads bring the count to 3, which is in phase again for a rule of one in every
        // two loads.
        manager.notifyLoad();
        manager.notifyAction();
        idleFor(0);
        assertEquals(1, shows[0]);
    }
}
