/*
 * Shared by the stand-ins of the ad networks whose SDK the code never names (stubs/com/ixdalio/
 * android/ad/mogoads, smaato, leadbolt, melsadex): none of them can load here.
 */

package com.ixdalio.android.ad.common;

import android.os.Handler;
import android.os.Looper;

public final class UnavailableNetwork {

    private UnavailableNetwork() {
    }

    /**
     * Tells the ad's listener, as read once the main looper gets to it, that the network failed
     * to load, so a cascade moves on.
     */
    public static void reportFailure(final Ad ad, final AdNetwork network) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                AdListener listener = ad instanceof BannerAdView ? ((BannerAdView) ad).listener
                        : ad instanceof NativeAdView ? ((NativeAdView) ad).listener
                        : ((InterstitialAd) ad).listener;
                if (listener != null) {
                    listener.onAdFailedToLoad(0, network + " is not available here");
                }
            }
        });
    }
}
