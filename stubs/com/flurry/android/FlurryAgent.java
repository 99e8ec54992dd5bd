/*
 * Stand-in for Flurry Analytics (com.flurry.android), which is not served here: only the members
 * the app calls. Sessions are written to the log; nothing is kept or sent.
 */

package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.i("FlurryAgent", "session start " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.i("FlurryAgent", "session end " + context.getClass().getSimpleName());
    }
}
