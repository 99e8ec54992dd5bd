/*
 * Stand-in for the obfuscated sign-in SDK (com.a.a) that the oldest "other apps" screen uses,
 * which cannot be had here: only the members the app calls, under their given names. Nothing is
 * decoded or signed in for real.
 */

package com.a.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The sign-in itself: with an app id it completes at once, granting the permissions asked for;
 * without one it fails.
 */
public class l {

    private final String appId;

    public l(String appId) {
        this.appId = appId;
    }

    public void a(Activity activity, final String[] permissions, final d listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (appId == null || appId.isEmpty()) {
                    listener.a(new i("no app id"));
                    return;
                }
                Bundle values = new Bundle();
                values.putString("granted_scopes", String.join(",", permissions));
                listener.a(values);
            }
        });
    }

    public void a(int requestCode, int resultCode, Intent data) {
    }
}
