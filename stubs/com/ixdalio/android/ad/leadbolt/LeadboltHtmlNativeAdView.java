/*
 * Stand-in for the Leadbolt HTML native adapter, whose SDK the code never names and which cannot be had here. It
 * reports a failed load to its listener, so a cascade moves on to its next network.
 */

package com.ixdalio.android.ad.leadbolt;

import android.app.Activity;

import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdViewConfiguration;

import java.util.List;

import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.UnavailableNetwork;
import com.ixdalio.android.ad.common.NativeAdView;

public class LeadboltHtmlNativeAdView extends NativeAdView {

    public LeadboltHtmlNativeAdView(Activity activity, String id, String format, List<AdViewConfiguration> configurations, AdListener listener) {
        super(activity);
        this.listener = listener;
        // A native loads itself; its listener is set once it is built.
        UnavailableNetwork.reportFailure(this, "Leadbolt");
    }

    @Override
    public void destroy() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.LEADBOLT;
    }
}
