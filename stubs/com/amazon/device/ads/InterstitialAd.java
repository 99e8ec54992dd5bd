/*
 * Stand-in for Amazon Mobile Ads (com.amazon.device.ads), which is not served here: only the
 * members the app calls. With an app key registered an ad loads a placeholder naming the network;
 * without one it fails with REQUEST_ERROR. Callbacks come on the main looper.
 */

package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Loads with a registered app key; showAd() reports the ad expanded, then dismissed.
 */
public class InterstitialAd implements Ad {

    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Activity activity) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        return AdRequests.load(this, listener, new Runnable() {
            public void run() {
                loaded = true;
            }
        });
    }

    public boolean showAd() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onAdExpanded(InterstitialAd.this);
                    listener.onAdDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }
}
