/*
 * Shared by the stand-ins of the ad networks whose SDK the code never names (stubs/com/ixdalio/
 * android/ad/mogoads, smaato, leadbolt, melsadex): none of them can load here.
 */

package com.ixdalio.android.ad.common;

import android.content.Context;

/**
 * A native of a network that cannot load. A native loads itself, so the failure is reported once
 * it is built and its listener set.
 */
public abstract class UnavailableNativeAdView extends NativeAdView {

    private final AdNetwork network;

    protected UnavailableNativeAdView(Context context, AdNetwork network) {
        super(context);
        this.network = network;
        UnavailableNetwork.reportFailure(this, network);
    }

    @Override
    public void destroy() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public AdNetwork getAdNetwork() {
        return network;
    }
}
