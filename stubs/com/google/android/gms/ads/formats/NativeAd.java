/*
 * Stand-in for Google Mobile Ads (play-services-ads), which is not served here: only the members
 * the app calls. A request with an ad unit id loads a placeholder naming the network; one without
 * fails with ERROR_CODE_INVALID_REQUEST. Callbacks come on the main looper, as the SDK's do.
 */

package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.List;

/**
 * A placeholder native ad: texts naming the network and plain coloured images.
 */
public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    protected NativeAd(Context context) {
    }

    protected static Image image(final int color) {
        return new Image() {
            @Override
            public Drawable getDrawable() {
                return new ColorDrawable(color);
            }
        };
    }

    public CharSequence getHeadline() {
        return "Google Mobile Ads test ad";
    }

    public CharSequence getBody() {
        return "A placeholder native ad.";
    }

    public CharSequence getCallToAction() {
        return "Open";
    }

    public List<Image> getImages() {
        return Collections.singletonList(image(Color.parseColor("#1565C0")));
    }
}
