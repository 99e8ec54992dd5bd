/*
 * Stand-in for Amazon Mobile Ads (com.amazon.device.ads), which is not served here: only the
 * members the app calls. With an app key registered an ad loads a placeholder naming the network;
 * without one it fails with REQUEST_ERROR. Callbacks come on the main looper.
 */

package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {

    private static String appKey;
    private static boolean testing;
    private static boolean logging;

    private AdRegistration() {
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    static String getAppKey() {
        return appKey;
    }

    public static void enableTesting(boolean enable) {
        testing = enable;
    }

    public static void enableLogging(boolean enable) {
        logging = enable;
    }

    public static void registerApp(Context context) {
    }
}
