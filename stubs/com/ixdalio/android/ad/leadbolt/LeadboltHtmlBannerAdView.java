/*
 * Stand-in for the Leadbolt HTML banner adapter, whose SDK the code never names and which cannot be had here. It
 * reports a failed load to its listener, so a cascade moves on to its next network.
 */

package com.ixdalio.android.ad.leadbolt;

import android.app.Activity;

import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.UnavailableBannerAdView;

import java.util.List;

public class LeadboltHtmlBannerAdView extends UnavailableBannerAdView {

    public LeadboltHtmlBannerAdView(Activity activity, String id, String format, List<AdViewConfiguration> configurations, AdListener listener) {
        super(activity, AdNetwork.LEADBOLT, id);
        setAdListener(listener);
    }
}
