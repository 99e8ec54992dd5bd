/*
 * Wraps a Facebook SDK interstitial so the abstract interstitial base can drive it.
 * setupInterstitialSpecific creates and loads the ad, and its listener reports display, load and
 * failure back to the base class. The other overrides read or destroy that same ad, so setup must
 * run before any of them. The showing flag blocks a second show and makes the ad report not ready
 * once it has been shown.
 */
package com.ixdalio.advertfacebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.ixdalio.android.advertising.system.interstitial.AbstractInterstitial;

class InterstitialViewFacebook extends AbstractInterstitial {

    private static final boolean LOG = false;

    private InterstitialAd interstitialAd;
    /**
     * Set on the first show and never cleared in this class, so each instance shows at most one
     * ad.
     */
    boolean showing = false;

    private String idFacebook;

    public InterstitialViewFacebook(Context ctxt, String idFacebook) {
        super(ctxt);
        this.idFacebook = idFacebook;
    }

    @Override
    protected void showInterstitialSpecific() {
        if( interstitialAd.isAdLoaded() && !showing ) {
            showing = true;
            interstitialAd.show();
        }
    }

    @Override
    protected void setupInterstitialSpecific() {
        interstitialAd = new InterstitialAd(context, idFacebook);

        // Registers these device hashes with AdSettings as test devices before the ad is loaded.
        AdSettings.addTestDevice("061f31a073e95982845bacbe56516e6d");
        AdSettings.addTestDevice("ae8082d2f797e4845c69eb4b3cdc2a0d");
        AdSettings.addTestDevice("56d7e08e5c588c6687682c982dd9ae24");

        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                onInterstitialShown();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Error code 1000 reaches the base as false, and every other code as true.
                boolean packageAvailable = adError.getErrorCode() != 1000;
                onInterstitialFailedToLoad(packageAvailable);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                onInterstitialLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // The listener is attached before loadAd so the load result is observed.
        interstitialAd.loadAd();
    }

    @Override
    protected void destroySpecific() {
        interstitialAd.destroy();
    }

    @Override
    protected boolean isReadyToBeDisplayedSpecific() {
        return interstitialAd.isAdLoaded() && !showing;
    }

}
