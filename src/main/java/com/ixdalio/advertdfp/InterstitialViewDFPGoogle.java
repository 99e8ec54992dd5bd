/*
 * Adapts a PublisherInterstitialAd to the interstitial framework. setupInterstitialSpecific
 * creates the ad for the stored unit id, attaches a listener and starts loading. The listener
 * translates SDK events into onInterstitialLoaded, onInterstitialFailedToLoad and
 * onInterstitialShown. setup must run before the show or readiness methods, because they use the
 * interstitial that setup creates.
 */
package com.ixdalio.advertdfp;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.ixdalio.android.advertising.system.interstitial.AbstractInterstitial;

/**
 * Interstitial Google
 */
class InterstitialViewDFPGoogle extends AbstractInterstitial {

    private String idDFP;

    private PublisherInterstitialAd interstitial;

    private static final boolean LOG = false;

    public InterstitialViewDFPGoogle(Context ctxt, String id) {
        super(ctxt);
        idDFP = id;
    }

    @Override
    protected void showInterstitialSpecific() {
        try {
            // Any exception thrown by show is printed and swallowed, so the caller gets no signal
            // that the interstitial failed to display.
            interstitial.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void setupInterstitialSpecific() {
        interstitial = new PublisherInterstitialAd(context);
        interstitial.setAdUnitId(idDFP);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .addTestDevice("1B5EE91DF587196019D9443E651F76AB")
                .addTestDevice("A1981A2966CBB80067C3FFE785E45757")
                .addTestDevice("F052DA8C1D74799A88B77B83AD1822CC")
                .addTestDevice("2674A80E1847B3686ED98036191BE1AC")
                .addTestDevice("87055F4623C4340FDA41D0C59EC849C8")
                .build();
        interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

                onInterstitialLoaded();
            }

            @Override
            public void onAdFailedToLoad(int err) {
                // network errors are not retried manually
                onInterstitialFailedToLoad(PublisherAdRequest.ERROR_CODE_NETWORK_ERROR != err);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
                // The interstitial counts as shown when the SDK reports it opened, not when show
                // is called.
                onInterstitialShown();
            }

            @Override
            public void onAdClosed() {
            }
        });

        interstitial.loadAd(adRequest);
    }

    @Override
    protected void destroySpecific() {
    }

    @Override
    protected boolean isReadyToBeDisplayedSpecific() {
        // Loading is asynchronous, so this stays false until onAdLoaded has fired.
        return interstitial.isLoaded();
    }

}
