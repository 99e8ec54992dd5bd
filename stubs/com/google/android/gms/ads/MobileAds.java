/*
 * Stand-in for Google Mobile Ads (play-services-ads), which is not served here: only the members
 * the app calls. A request with an ad unit id loads a placeholder naming the network; one without
 * fails with ERROR_CODE_INVALID_REQUEST. Callbacks come on the main looper, as the SDK's do.
 */

package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private static String appId;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }
}
