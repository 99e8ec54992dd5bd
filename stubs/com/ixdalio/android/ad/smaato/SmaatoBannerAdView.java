/*
 * Stand-in for the Smaato banner adapter, whose SDK the code never names and which cannot be had here. It
 * reports a failed load to its listener, so a cascade moves on to its next network.
 */

package com.ixdalio.android.ad.smaato;

import android.app.Activity;
import android.location.Location;

import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.UnavailableBannerAdView;

import java.util.List;

public class SmaatoBannerAdView extends UnavailableBannerAdView {

    public SmaatoBannerAdView(Activity activity, List<AdViewConfiguration> configurations, Location location) {
        super(activity, AdNetwork.SMAATO, null);
    }
}
