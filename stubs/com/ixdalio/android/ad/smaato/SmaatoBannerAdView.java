/*
 * Stand-in for the Smaato banner adapter, whose SDK the code never names and which cannot be had here. It
 * reports a failed load to its listener, so a cascade moves on to its next network.
 */

package com.ixdalio.android.ad.smaato;

import android.app.Activity;
import android.location.Location;

import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.UnavailableNetwork;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.BannerAdView;

import java.util.List;

public class SmaatoBannerAdView extends BannerAdView {

    public SmaatoBannerAdView(Activity activity, List<AdViewConfiguration> configurations, Location location) {
        super(activity);
    }

    @Override
    public void load() {
        UnavailableNetwork.reportFailure(this, "Smaato");
    }

    @Override
    public void destroy() {
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.SMAATO;
    }

    @Override
    public String getAdId() {
        return null;
    }
}
