/*
 * Stand-in for the Melsadex native adapter, whose SDK the code never names and which cannot be had here. It
 * reports a failed load to its listener, so a cascade moves on to its next network.
 */

package com.ixdalio.android.ad.melsadex;

import android.app.Activity;

import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.UnavailableNetwork;
import com.ixdalio.android.ad.common.NativeAdView;

public class MelsadexNativeAdView extends NativeAdView {

    public MelsadexNativeAdView(Activity activity, String id) {
        super(activity);
        // A native loads itself; its listener is set once it is built.
        UnavailableNetwork.reportFailure(this, "Melsadex");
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
        return AdNetwork.MELSADEX;
    }
}
