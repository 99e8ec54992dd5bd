/*
 * Stand-in for the Mogoads banner adapter, whose SDK the code never names and which cannot be had here. It
 * reports a failed load to its listener, so a cascade moves on to its next network.
 */

package com.ixdalio.android.ad.mogoads;

import android.app.Activity;

import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.UnavailableNetwork;
import com.ixdalio.android.ad.common.BannerAdView;

public class MogoadsBannerAdView extends BannerAdView {

    private final int siteId;

    public MogoadsBannerAdView(Activity activity, int siteId, int zone, String url) {
        super(activity);
        this.siteId = siteId;
    }

    @Override
    public void load() {
        UnavailableNetwork.reportFailure(this, "Mogoads");
    }

    @Override
    public void destroy() {
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.MOGOADS;
    }

    @Override
    public String getAdId() {
        return String.valueOf(siteId);
    }
}
