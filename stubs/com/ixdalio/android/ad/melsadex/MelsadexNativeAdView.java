/*
 * Stand-in for the Melsadex native adapter, whose SDK the code never names and which cannot be had here. It
 * reports a failed load to its listener, so a cascade moves on to its next network.
 */

package com.ixdalio.android.ad.melsadex;

import android.app.Activity;

import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.UnavailableNativeAdView;

public class MelsadexNativeAdView extends UnavailableNativeAdView {

    public MelsadexNativeAdView(Activity activity, String id) {
        super(activity, AdNetwork.MELSADEX);
    }
}
