/*
 * Stand-in for the Smaato native adapter, whose SDK the code never names and which cannot be had here. It
 * reports a failed load to its listener, so a cascade moves on to its next network.
 */

package com.ixdalio.android.ad.smaato;

import android.app.Activity;
import android.location.Location;

import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.UnavailableNativeAdView;

public class SmaatoNativeAdView extends UnavailableNativeAdView {

    public SmaatoNativeAdView(Activity activity, long adSpaceId, Location location) {
        super(activity, AdNetwork.SMAATO);
    }
}
