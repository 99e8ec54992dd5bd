/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), whose own dependencies are not served
 * here: only the members the app calls. A placement id loads a placeholder naming the network; an
 * empty one fails with AdError.INTERNAL_ERROR. Callbacks come on the main looper.
 */

package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * How every stand-in ad answers a load: loaded with a placement id, an error without one.
 */
final class AdRequests {

    private AdRequests() {
    }

    static void load(final Ad ad, final String placementId, final AdListener listener, final Runnable onLoaded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener == null) {
                    return;
                }
                if (placementId == null || placementId.isEmpty()) {
                    listener.onError(ad, AdError.INTERNAL_ERROR);
                } else {
                    if (onLoaded != null) onLoaded.run();
                    listener.onAdLoaded(ad);
                }
            }
        });
    }
}
