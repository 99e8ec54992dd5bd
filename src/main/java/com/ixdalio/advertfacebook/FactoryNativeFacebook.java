/*
 * Creates a native ad view of the chosen format from a layout config and a context set through the
 * setters. On API level 11 (Honeycomb) or later, BANNER returns the fixed-layout banner variant
 * and NATIVE returns the config-layout native view. QUIZZ and any device below that level get
 * null, so callers must handle a null result.
 */
package com.ixdalio.advertfacebook;

import android.content.Context;
import android.os.Build;

import com.ixdalio.android.advertising.system.native_ads.AbstractNativeFactory;

public class FactoryNativeFacebook extends AbstractNativeFactory<ViewNativeFacebook> {

    public enum FORMAT {
        BANNER,
        NATIVE,
        QUIZZ
    }

    Context context;
    NativeConfigFacebookView nativeConfigFacebookView;
    /**
     * This field has no default value, and build switches on it. setFormat must therefore be
     * called first, or the switch throws NullPointerException on devices at or above Honeycomb.
     */
    FORMAT format;

    public void setNativeConfigFacebookView(NativeConfigFacebookView nativeConfigFacebookView) { this.nativeConfigFacebookView = nativeConfigFacebookView; }

    public void setFormat(FORMAT format) { this.format = format; }

    public void setContext(Context context) { this.context = context; }

    @Override
    public ViewNativeFacebook build() {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            switch (format) {
                case QUIZZ:
                    break;
                case BANNER:
                    return new ViewNativeFormatBannerFacebook(nativeConfigFacebookView, context);
                case NATIVE:
                    return new ViewNativeFacebook(nativeConfigFacebookView, context);
            }
        }

        return null;
    }
}
