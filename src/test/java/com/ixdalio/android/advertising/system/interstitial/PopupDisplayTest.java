/*
 * Tests the popup layer that decides when to show an interstitial or the more-apps screen.
 * Scripted interstitials load or fail synchronously during setup, so cascades are walked without
 * waiting. ManagerPopupIntervalDebug is built with fixed flags, while ManagerPopupInterval takes
 * its limits from the server config saved in preferences. The local server is started before each
 * test because the managers fetch from it.
 */
package com.ixdalio.android.advertising.system.interstitial;

import static com.ixdalio.flashlight.Loopers.idleFor;
import static com.ixdalio.flashlight.Loopers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.combo.ComboInterstitialAd;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.AdvertProvider;
import com.ixdalio.android.ad.common.Cascade;
import com.ixdalio.android.moreapps.MoreappsActivity;
import com.ixdalio.android.moreapps.MoreappsManager;
import com.ixdalio.android.popup.ManagerPopupInterval;
import com.ixdalio.android.popup.ManagerPopupIntervalDebug;
import com.ixdalio.stubs.WebServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PopupDisplayTest {

    private final Application application = RuntimeEnvironment.getApplication();

    /** A provider's interstitial as an ad module would hand it in: it loads or fails at once. */
    static class Scripted extends AbstractInterstitial {
        /**
         * Fixed at construction; it decides both the outcome of setup and the answer to readiness.
         */
        final boolean loads;
        /**
         * Set only when show reaches this instance, so a test can tell which member of a cascade
         * was shown.
         */
        boolean shown;

        Scripted(boolean loads) {
            // The scripted overrides use no context, so null is passed.
            super(null);
            this.loads = loads;
        }

        protected void setupInterstitialSpecific() {
            // The outcome is reported before setup returns, so a helper walking the cascade sees
            // loaded or failed at once.
            if (loads) onInterstitialLoaded();
            else onInterstitialFailedToLoad(true);
        }

        protected void showInterstitialSpecific() {
            shown = true;
            onInterstitialShown();
        }

        protected boolean isReadyToBeDisplayedSpecific() {
            return loads;
        }

        protected void destroySpecific() {
        }
    }

    /**
     * Hands out the same instance on every build, so the test keeps a handle on what the supplier
     * gives the helpers.
     */
    private static AbstractInterstitialFactory<Scripted> factory(final Scripted interstitial) {
        return new AbstractInterstitialFactory<Scripted>() {
            public Scripted build() {
                return interstitial;
            }
        };
    }

    /**
     * Providers are added in argument order, and the helpers try them in that order.
     */
    private static Cascade cascade(AdvertProvider... providers) {
        Cascade cascade = new Cascade();
        for (AdvertProvider provider : providers) cascade.addProvider(provider);
        return cascade;
    }

    @Before
    public void startServer() throws Exception {
        WebServices.start();
    }

    @Test
    public void aUserActionPreloadsThenShowsTheInterstitialAndNextMoreApps() throws Exception {
        final MoreappsManager moreapps = new MoreappsManager(application, 0);
        Scripted loading = new Scripted(true);
        SupplierInterstitialView supplier = new SupplierInterstitialView();
        supplier.setFactory(AdvertProvider.ADMOB, factory(loading));
        ManagerPopupIntervalDebug interval = new ManagerPopupIntervalDebug(true, true);
        // The one interval object is shared by the display and both helpers, so a show recorded
        // through one is seen by all.
        ManagerPopupDisplay display = new ManagerPopupDisplay(application, interval,
                new HelperInterstitialDisplayImpl(cascade(AdvertProvider.ADMOB), supplier, interval),
                new HelperMoreappsDisplay(moreapps, interval));
        // The interstitial loads at once and has priority; more apps is still loading.
        display.notifyOfUserAction();
        // The interstitial loaded during setup, so the first user action shows it at once and
        // starts no activity.
        assertTrue(loading.shown);
        assertNull(shadowOf(application).getNextStartedActivity());
        // Waits for the more-apps manager to finish loading its content from the server.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return moreapps.isReady();
            }
        });
        idleFor(0);

        display.notifyOfUserAction();
        // With the interstitial used, the second action goes to more apps, which starts
        // MoreappsActivity.
        assertEquals(MoreappsActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
        display.notifyOfUserAction();
        // A third action finds nothing allowed and starts no activity.
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void theBuiltIntervalsFollowTheServerAndAllowOnePopupAnInstance() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Building the popup manager starts the server config fetch; the wait below ends when
        // popup_server_config_json is stored.
        new BuilderManagerPopup(activity).setStore(0).setAfficheId(1).setMoreappsManager(new MoreappsManager(activity, 0)).build();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return application.getSharedPreferences("server_defined_configs", Context.MODE_PRIVATE).contains("popup_server_config_json");
            }
        });

        ManagerPopupInterval interval = new ManagerPopupInterval(activity);
        // The stored server config is loaded into this new interval before it is asked anything.
        interval.restoreConfigFromPreferencesIfNecessary();
        assertTrue(interval.canDisplayInterstitial());
        interval.notifyInterstitialShown();
        // Right after an interstitial, more apps is held back.
        assertFalse(interval.canDisplayMoreapps());

        // A new instance sees the show recorded by the previous one: the recent interstitial
        // blocks another, while more apps is now allowed.
        ManagerPopupInterval next = new ManagerPopupInterval(activity);
        next.restoreConfigFromPreferencesIfNecessary();
        assertFalse(next.canDisplayInterstitial());
        assertTrue(next.canDisplayMoreapps());
        // The server's 600 s, not the default 14 days: an interstitial shown 700 s ago may show again.
        application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE).edit()
                .putLong("popup_time_display_1", System.currentTimeMillis() - 700 * 1000).commit();
        // A fresh instance reads the back-dated time: now minus 700 000 ms is past the server's
        // 600 s.
        ManagerPopupInterval later = new ManagerPopupInterval(activity);
        later.restoreConfigFromPreferencesIfNecessary();
        assertTrue(later.canDisplayInterstitial());
    }

    @Test
    public void theHelperWalksTheCascadeToTheFirstInterstitialThatLoads() {
        Scripted failing = new Scripted(false);
        Scripted loading = new Scripted(true);
        SupplierInterstitialView supplier = new SupplierInterstitialView();
        supplier.setFactory(AdvertProvider.ADMOB, factory(failing));
        supplier.setFactory(AdvertProvider.FACEBOOK, factory(loading));
        ManagerPopupIntervalDebug interval = new ManagerPopupIntervalDebug(true, false);
        // ADMOB's interstitial fails and FACEBOOK's loads, so the helper must stop at FACEBOOK.
        HelperInterstitialDisplayImpl helper = new HelperInterstitialDisplayImpl(cascade(AdvertProvider.ADMOB, AdvertProvider.FACEBOOK), supplier, interval);

        // Both scripted interstitials answer during this call, so the cascade has settled when it
        // returns.
        helper.preloadInterstitialInCascade();
        assertTrue(helper.isReadyToBeDisplayed());
        // A late failure from the interstitial already left behind changes nothing.
        failing.onInterstitialFailedToLoad(true);
        assertTrue(helper.isReadyToBeDisplayed());
        helper.showInterstitial();
        assertFalse(failing.shown);
        assertTrue(loading.shown);
        // Showing is recorded in the interval, which then forbids another interstitial.
        assertFalse(interval.canDisplayInterstitial());
    }

    @Test
    public void aComboInterstitialOnceShownIsNoLongerReady() throws Exception {
        AdFactory ads = new AdFactory();
        ads.addId(AdType.INTERSTITIAL, AdNetwork.DFP, "/0/interstitial");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Wraps a combo interstitial with a DFP-only cascade, loaded through the ad factory
        // instead of the scripted supplier.
        final HelperComboInterstitialDisplay helper = new HelperComboInterstitialDisplay(
                new ComboInterstitialAd(activity, ads, Arrays.asList(AdNetwork.DFP), null, "en"), new ManagerPopupIntervalDebug(true, false));
        helper.preloadInterstitialInCascade();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return helper.isReadyToBeDisplayed();
            }
        });
        helper.showInterstitial();
        // show clears readiness, so the same ad is not offered twice.
        assertFalse(helper.isReadyToBeDisplayed());
    }

    @Test
    public void theSimpleManagerSkipsProvidersWithoutAFactory() {
        Scripted loading = new Scripted(true);
        SupplierInterstitialView supplier = new SupplierInterstitialView();
        supplier.setFactory(AdvertProvider.FACEBOOK, factory(loading));
        // AMAZON has no factory in the supplier and is passed over; FACEBOOK's scripted
        // interstitial loads.
        SimpleManagerInterstitialDisplay manager = new SimpleManagerInterstitialDisplay(cascade(AdvertProvider.AMAZON, AdvertProvider.FACEBOOK), supplier);
        final boolean[] told = new boolean[1];
        manager.setInterstitialManagerListener(new SimpleManagerInterstitialDisplay.InterstitialManagerListener() {
            public void onInterstitialLoaded() {
                told[0] = true;
            }

            public void onInterstitialLoadingError() {
            }
        });
        manager.loadInterstitialCascade();
        // The listener was called before loadInterstitialCascade returned, since the scripted ad
        // loads during setup.
        assertTrue(told[0]);
        // The manager exposes the very instance the factory built.
        assertSame(loading, manager.getCurrentlyLoadedInterstitial());
    }
}
