/*
 * Stand-in for the Leadbolt HTML native adapter, whose SDK the code never names and which cannot be had here. It
 * reports a failed load to its listener, so a cascade moves on to its next network.
 */

package com.ixdalio.android.ad.leadbolt;

import android.app.Activity;

import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.UnavailableNativeAdView;

import java.util.List;

public class LeadboltHtmlNativeAdView extends UnavailableNativeAdView {

    public LeadboltHtmlNativeAdView(Activity activity, String id, String format, List<AdViewConfiguration> configurations, AdListener listener) {
        super(activity, AdNetwork.LEADBOLT);
        setAdListener(listener);
    }
}
