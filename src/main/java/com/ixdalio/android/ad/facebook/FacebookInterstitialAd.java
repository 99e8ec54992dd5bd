/*
 * Adapts a full-screen Audience Network interstitial to the app's InterstitialAd type.
 * Construction only initializes the SDK. Each load() builds a fresh SDK ad and listener, and that
 * listener sets the ready flag when the ad arrives and reports results to Analytics and the
 * inherited listener. show() displays the ad only once it is ready. destroy() clears the SDK ad,
 * context and listener, and the callbacks and show() check these for null before use.
 */
package com.ixdalio.android.ad.facebook;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;

public class FacebookInterstitialAd extends InterstitialAd {

    private String placementId;
    private com.facebook.ads.InterstitialAd interstitialAd;
    /**
     * Set by onAdLoaded and cleared by load() and destroy(); show() displays nothing while it is
     * false.
     */
    private boolean ready = false;
    private boolean doShow = false;

    public FacebookInterstitialAd(Context context, String placementId) {
        super(context);
        this.placementId = placementId;

        // Initialize Facebook Ads
        Facebook.initialize(context);
        if (AdFactory.TEST_ADS) {
            Facebook.registerFacebookTestDevices();
        }

    }

    @Override
    public void load() {

        // Every load() replaces the previous SDK object and its listener with new ones, and is not
        // ready until the new ad has loaded.
        ready = false;
        interstitialAd = new com.facebook.ads.InterstitialAd(context, placementId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Nothing to do yet
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Nothing to do yet
            }

            @Override
            public void onError(Ad ad, AdError error) {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "FacebookInterstitialAd.onError: errorCode=" + error.getErrorCode() + " errorMessage=" + error.getErrorMessage());
                }
                // context is null after destroy(), so a callback arriving later skips Analytics
                // instead of failing.
                if (context != null) {
                    Analytics.getInstance(context).onEvent("facebook-interstitial-failed");
                }
                if (listener != null) {
                    listener.onAdFailedToLoad(error.getErrorCode(), error.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "FacebookInterstitialAd.onAdLoaded: ad=" + ad);
                }
                // Set before the listener is notified, so a show() called from within onAdLoaded
                // goes through.
                ready = true;
                if (context != null) {
                    Analytics.getInstance(context).onEvent("facebook-interstitial-loaded");
                }
                if (listener != null) {
                    if (AdFactory.LOG) {
                        Log.e("IDMOBILE", "FacebookInterstitialAd.onAdLoaded: triggering listener");
                    }
                    // Passes this adapter so callers receive the common InterstitialAd type.
                    listener.onAdLoaded(FacebookInterstitialAd.this);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (context != null) {
                    Analytics.getInstance(context).onEvent("facebook-interstitial-clicked");
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Nothing to do yet
            }
        });

        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
        if (context != null) {
            Analytics.getInstance(context).onEvent("facebook-interstitial-loading");
        }
    }

    @Override
    public void show() {

        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "FacebookInterstitialAd.show: ready=" + ready + " doShow=" + doShow);
        }

        // Any missing prerequisite makes show() return without displaying. For example, when
        // called between load() and onAdLoaded, ready is false, so only doShow is recorded.
        if (!ready || interstitialAd == null || context == null) {
            doShow = true;
            return;
        }

        doShow = false;
        // Reached only with a loaded ad, a live SDK object and a context, so the shown event is
        // counted only when the SDK is actually asked to display.
        interstitialAd.show();
        Analytics.getInstance(context).onEvent("facebook-interstitial-shown");
    }

    @Override
    public void destroy() {
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "FacebookInterstitialAd.destroy");
        }
        // Nulling the fields after the SDK destroy sends later callbacks, show() and repeated
        // destroy() calls into their null checks.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = null;
        context = null;
        ready = false;
        listener = null;
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.FACEBOOK;
    }
}
