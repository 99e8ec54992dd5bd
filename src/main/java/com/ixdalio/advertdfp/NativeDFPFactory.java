/*
 * Builds a native ad view from a NativeConfigDFPView and a Context that are set beforehand through
 * setters. build switches on the config's format: BANNER gives a NativeDFPFormatBannerView with
 * the whole config, and SQUARE gives a SquareDFPView fed only the placement id and maximum width.
 */
package com.ixdalio.advertdfp;

import android.content.Context;

import com.ixdalio.android.advertising.system.native_ads.AbstractNativeFactory;
import com.ixdalio.android.advertising.system.native_ads.AbstractNativeView;

public class NativeDFPFactory extends AbstractNativeFactory<AbstractNativeView> {

    NativeConfigDFPView nativeConfigDFPView;

    public void setNativeConfigDFPView(NativeConfigDFPView nativeConfigDFPView) {
        this.nativeConfigDFPView = nativeConfigDFPView;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    Context context;

    public NativeDFPFactory() {
    }

    @Override
    public AbstractNativeView build() {
        AbstractNativeView nativeView = null;
        // Requires setNativeConfigDFPView to have been called with a config whose format is
        // non-null, because switching on a null enum throws.
        switch (nativeConfigDFPView.format) {
            case BANNER: {
                nativeView = new NativeDFPFormatBannerView(nativeConfigDFPView, context);
                break;
            }
            case SQUARE: {
                // The width limit decides whether SquareDFPView also offers the 336x280 size.
                nativeView = new SquareDFPView(context, nativeConfigDFPView.placementId, nativeConfigDFPView.maxWidth);
                break;
            }
        }

        return nativeView;
    }

    public enum FORMAT {
        BANNER,
        SQUARE,
    }
}
