/*
 * Drives the combo banner, interstitial and native ad views against an AdFactory whose ids are set
 * before each test. Each test sets a cascade of networks, starts loading and runs the main looper
 * with idleUntil until the cascade has settled. It then checks which network's view ended up
 * shown, what the listener was told and which analytics events were sent.
 */
package com.ixdalio.android.ad.combo;

import static com.ixdalio.flashlight.Loopers.idleFor;
import static com.ixdalio.flashlight.Loopers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdalio.android.R;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.google.GoogleBannerAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.flashlight.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ComboAdsTest {

    /**
     * A plain activity built fresh for each test, used to host the views and as their context.
     */
    private Activity activity;
    private AdFactory factory;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test starts with banner ids for MOGOADS and ADMOB, interstitial ids for SMAATO and
        // DFP, and native ids for MELSADEX and FACEBOOK; only the DFP native-banner test adds
        // more.
        factory = new AdFactory();
        factory.addId(AdType.BANNER, AdNetwork.MOGOADS, "17");
        factory.addId(AdType.BANNER, AdNetwork.ADMOB, "ca-app-pub-0/banner");
        factory.addId(AdType.INTERSTITIAL, AdNetwork.SMAATO, "smaato-interstitial");
        factory.addId(AdType.INTERSTITIAL, AdNetwork.DFP, "/0/interstitial");
        factory.addId(AdType.NATIVE, AdNetwork.MELSADEX, "melsadex-native");
        factory.addId(AdType.NATIVE, AdNetwork.FACEBOOK, "0_native");
    }

    @Test
    public void theBannerCascadeShowsTheFirstNetworkThatLoads() throws Exception {
        final ComboBannerAdView combo = new ComboBannerAdView(activity);
        combo.setAdFactory(factory);
        // MOGOADS is tried before ADMOB; the cascade keeps the first network whose ad loads.
        combo.setCascade(Arrays.asList(AdNetwork.MOGOADS, AdNetwork.ADMOB));
        combo.setAdSize("BANNER");
        combo.setLanguage("en");
        activity.setContentView(combo);
        // load returns before any network has answered, so results are only seen after the looper
        // has run.
        combo.load();
        // The Mogoads stand-in fails, so AdMob's banner takes its place.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The combo's first child is the network's view and its first child the text;
                // waiting for non-empty text as well as the network keeps the later assertions
                // from running on an empty view.
                return combo.getAdNetwork() == AdNetwork.ADMOB
                        && ((TextView) ((ViewGroup) combo.getChildAt(0)).getChildAt(0)).getText().length() > 0;
            }
        });
        GoogleBannerAdView inner = (GoogleBannerAdView) combo.getChildAt(0);
        // The view of the failed network is not left behind: only the loaded one remains a child.
        assertEquals(1, combo.getChildCount());
        assertEquals("AdMob test ad", ((TextView) inner.getChildAt(0)).getText().toString());

        combo.pause();
        combo.resume();
        combo.destroy();
        // After destroy the inner banner is empty and the combo reports COMBO again, not the
        // network that served it.
        assertEquals(0, inner.getChildCount());
        assertEquals(AdNetwork.COMBO, combo.getAdNetwork());
    }

    /**
     * Builds an interstitial with the SMAATO then DFP cascade and starts loading it. The listener
     * puts the loaded ad in loaded[0]; the one-slot array lets the anonymous class write to the
     * caller's variable.
     */
    private ComboInterstitialAd interstitial(final Ad[] loaded) {
        ComboInterstitialAd combo = new ComboInterstitialAd(activity, factory, Arrays.asList(AdNetwork.SMAATO, AdNetwork.DFP), null, "en");
        combo.setAdListener(new AdListener() {
            public void onAdLoaded(Ad ad) {
                loaded[0] = ad;
            }

            public void onAdFailedToLoad(int errorCode, String errorMessage) {
            }

            public void onAdEnded(Ad ad) {
            }

            public void onAdSkipped(Ad ad) {
            }
        });
        combo.load();
        return combo;
    }

    @Test
    public void theInterstitialCascadeShowsTheLoadedAdEvenWhenAskedEarly() throws Exception {
        // Collection must be on for Device.analyticsEventSent to observe the shown event.
        Analytics.setAnalyticsCollectionEnabled(true);
        // The Smaato stand-in fails; DFP's interstitial loads and is shown once loaded.
        final Ad[] loaded = new Ad[1];
        ComboInterstitialAd combo = interstitial(loaded);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return loaded[0] != null;
            }
        });
        assertEquals(AdNetwork.DFP, loaded[0].getAdNetwork());
        // Loading alone must not show the ad or send the event.
        assertFalse(Device.analyticsEventSent("dfp-interstitial-shown"));
        combo.show();
        // The event is checked only after the looper has idled once show has returned.
        idleFor(0);
        assertTrue(Device.analyticsEventSent("dfp-interstitial-shown"));

        // Loaded again after a show, the next ad waits to be asked for.
        ShadowLog.clear();
        loaded[0] = null;
        combo.load();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return loaded[0] != null;
            }
        });
        // A second load after a show must not show the new ad by itself.
        assertFalse(Device.analyticsEventSent("dfp-interstitial-shown"));

        // Asked before it has loaded, it shows as soon as it loads.
        ShadowLog.clear();
        // show is called right after load starts, before any network has answered; the wait ends
        // only if the request is kept and honoured once the ad loads.
        interstitial(new Ad[1]).show();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Device.analyticsEventSent("dfp-interstitial-shown");
            }
        });
    }

    @Test
    public void aCascadeFallingBackOnANetworkWithoutAnAdReportsTheFailure() throws Exception {
        // One-slot array so the anonymous listener can count. The banner and the interstitial
        // share this listener, so the count reaches 1 and then 2.
        final int[] failures = new int[1];
        AdListener listener = new AdListener() {
            public void onAdLoaded(Ad ad) {
            }

            public void onAdFailedToLoad(int errorCode, String errorMessage) {
                failures[0]++;
            }

            public void onAdEnded(Ad ad) {
            }

            public void onAdSkipped(Ad ad) {
            }
        };
        // Mogoads and Smaato fail; the factory makes no ad for NONE, the cascades' last resort.
        ComboBannerAdView banner = new ComboBannerAdView(activity);
        banner.setAdFactory(factory);
        // NONE closes the cascade; the factory builds no ad for it, so the cascade ends without an
        // ad and the listener is told of the failure.
        banner.setCascade(Arrays.asList(AdNetwork.MOGOADS, AdNetwork.NONE));
        banner.setAdListener(listener);
        activity.setContentView(banner);
        banner.load();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return failures[0] == 1;
            }
        });
        // A failed cascade leaves no view in the banner.
        assertEquals(0, banner.getChildCount());

        ComboInterstitialAd interstitial = new ComboInterstitialAd(activity, factory, Arrays.asList(AdNetwork.SMAATO, AdNetwork.NONE), null, "en");
        interstitial.setAdListener(listener);
        interstitial.load();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return failures[0] == 2;
            }
        });
    }

    @Test
    public void aDfpBannerOfTheNativeTypeShowsTheAdItLoaded() throws Exception {
        // With a DFP banner id and DFP banners set to the NATIVE type, the banner cascade builds a
        // native layout, recognised by its native_ad_title view.
        factory.addId(AdType.BANNER, AdNetwork.DFP, "/0/native-banner");
        factory.setBannerType(AdNetwork.DFP, AdType.NATIVE);
        final ComboBannerAdView combo = new ComboBannerAdView(activity);
        combo.setAdFactory(factory);
        combo.setCascade(Arrays.asList(AdNetwork.DFP));
        activity.setContentView(combo);
        combo.load();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return combo.findViewById(R.id.native_ad_title) != null;
            }
        });
        // The native ad sits as exactly one view inside the combo's first child.
        assertEquals(1, ((ViewGroup) combo.getChildAt(0)).getChildCount());
    }

    @Test
    public void theNativeCascadeFallsThroughToTheNextNetwork() throws Exception {
        // This view starts loading from its constructor, with no load call. MELSADEX comes first
        // and FACEBOOK is reached when it fails.
        final ComboNativeAdView combo = new ComboNativeAdView(activity, factory, Arrays.asList(AdNetwork.MELSADEX, AdNetwork.FACEBOOK), null, "en", "US", null);
        // Attached with full width and a fixed height of 400 pixels.
        activity.setContentView(combo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return combo.findViewById(R.id.native_ad_title) != null;
            }
        });
        assertEquals(AdNetwork.FACEBOOK, combo.getAdNetwork());
        assertEquals("Audience Network", ((TextView) combo.findViewById(R.id.native_ad_title)).getText().toString());
    }
}
