/*
 * Stand-in for the Smaato native adapter, whose SDK the code never names and which cannot be had here. It
 * reports a failed load to its listener, so a cascade moves on to its next network.
 */

package com.ixdalio.android.ad.smaato;

import android.app.Activity;

import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.UnavailableNetwork;
import com.ixdalio.android.ad.common.NativeAdView;

public class SmaatoNativeAdView extends NativeAdView {

    public SmaatoNativeAdView(Activity activity, long adSpaceId, android.location.Location location) {
        super(activity);
        // A native loads itself; its listener is set once it is built.
        UnavailableNetwork.reportFailure(this, "Smaato");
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
        return AdNetwork.SMAATO;
    }
}
