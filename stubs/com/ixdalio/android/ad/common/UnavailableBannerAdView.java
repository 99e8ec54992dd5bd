/*
 * Shared by the stand-ins of the ad networks whose SDK the code never names (stubs/com/ixdalio/
 * android/ad/mogoads, smaato, leadbolt, melsadex): none of them can load here.
 */

package com.ixdalio.android.ad.common;

import android.content.Context;

/**
 * A banner of a network that cannot load: each load reports a failure, so a cascade moves on.
 */
public abstract class UnavailableBannerAdView extends BannerAdView {

    private final AdNetwork network;
    private final String adId;

    protected UnavailableBannerAdView(Context context, AdNetwork network, String adId) {
        super(context);
        this.network = network;
        this.adId = adId;
    }

    @Override
    public void load() {
        UnavailableNetwork.reportFailure(this, network);
    }

    @Override
    public void destroy() {
    }

    @Override
    public AdNetwork getAdNetwork() {
        return network;
    }

    @Override
    public String getAdId() {
        return adId;
    }
}
