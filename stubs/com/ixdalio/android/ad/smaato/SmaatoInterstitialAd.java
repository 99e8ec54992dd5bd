/*
 * Stand-in for the Smaato interstitial adapter, whose SDK the code never names and which cannot be had here. It
 * reports a failed load to its listener, so a cascade moves on to its next network.
 */

package com.ixdalio.android.ad.smaato;

import android.app.Activity;
import android.location.Location;

import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.UnavailableNetwork;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.InterstitialAd;

import java.util.List;

public class SmaatoInterstitialAd extends InterstitialAd {

    public SmaatoInterstitialAd(Activity activity, List<AdViewConfiguration> configurations, Location location, String adSize) {
        super(activity);
    }

    @Override
    public void load() {
        UnavailableNetwork.reportFailure(this, AdNetwork.SMAATO);
    }

    @Override
    public void show() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.SMAATO;
    }
}
