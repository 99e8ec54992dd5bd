/*
 * Stand-in for Amazon Mobile Ads (com.amazon.device.ads), which is not served here: only the
 * members the app calls. With an app key registered an ad loads a placeholder naming the network;
 * without one it fails with REQUEST_ERROR. Callbacks come on the main looper.
 */

package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * How every stand-in ad answers a load: loaded with a registered app key, an error without one.
 */
final class AdRequests {

    private AdRequests() {
    }

    static boolean load(final Ad ad, final AdListener listener, final Runnable onLoaded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                String key = AdRegistration.getAppKey();
                if (key == null || key.isEmpty()) {
                    if (listener != null) listener.onAdFailedToLoad(ad, new AdError(AdError.ErrorCode.REQUEST_ERROR, "no app key registered"));
                } else {
                    onLoaded.run();
                    if (listener != null) listener.onAdLoaded(ad, new AdProperties());
                }
            }
        });
        return true;
    }
}
