/*
 * Stand-in for Google Mobile Ads (play-services-ads), which is not served here: only the members
 * the app calls. A request with an ad unit id loads a placeholder naming the network; one without
 * fails with ERROR_CODE_INVALID_REQUEST. Callbacks come on the main looper, as the SDK's do.
 */

package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.Color;

public class NativeContentAd extends NativeAd {

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public NativeContentAd(Context context) {
        super(context);
    }

    public CharSequence getAdvertiser() {
        return "Google";
    }

    public Image getLogo() {
        return image(Color.parseColor("#43A047"));
    }
}
