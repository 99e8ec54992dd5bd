/*
 * Stand-in for the Mogoads banner adapter, whose SDK the code never names and which cannot be had here. It
 * reports a failed load to its listener, so a cascade moves on to its next network.
 */

package com.ixdalio.android.ad.mogoads;

import android.app.Activity;

import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.UnavailableBannerAdView;

public class MogoadsBannerAdView extends UnavailableBannerAdView {

    public MogoadsBannerAdView(Activity activity, int siteId, int zone, String url) {
        super(activity, AdNetwork.MOGOADS, String.valueOf(siteId));
    }
}
