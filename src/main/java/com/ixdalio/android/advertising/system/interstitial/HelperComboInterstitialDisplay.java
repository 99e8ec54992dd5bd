/*
 * Adapts one already-built combo interstitial ad to the helper contract used by the popup flow.
 * preloadInterstitialInCascade attaches a listener that marks the ad ready on load, then starts
 * loading. showInterstitial shows the ad at most once, after telling the interval manager, and
 * destroy releases it. The cascade callbacks only log and the default provider is ignored, since
 * there is a single ad and no provider to fall back to.
 */
package com.ixdalio.android.advertising.system.interstitial;

import android.util.Log;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.combo.ComboInterstitialAd;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdvertProvider;
import com.ixdalio.android.popup.InterfacePopupInterval;

/**
 * Wraps a ComboInterstitialAd behind the HelperInterstitialDisplay interface.
 */
public class HelperComboInterstitialDisplay implements HelperInterstitialDisplay {
    
    private ComboInterstitialAd interstitialAd = null;
    private boolean ready = false;
    /**
     * Never reset, not even by destroy, so each helper shows its ad at most once.
     */
    private boolean shown = false;
    private InterfacePopupInterval managerPopupInterval = null;

    public HelperComboInterstitialDisplay(ComboInterstitialAd interstitialAd, InterfacePopupInterval managerPopupInterval) {
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "HelperComboInterstitialDisplay.new: interstitialAd=" + interstitialAd + " managerPopupInterval=" + managerPopupInterval);
        }
        this.managerPopupInterval = managerPopupInterval;
        this.interstitialAd = interstitialAd;
    }
    
    /**
     * Ignored, because the ad is fixed at construction.
     */
    @Override
    public void setDefaultAdvertProvider(AdvertProvider defaultAdvertProvider) {
    }

    @Override
    public void preloadInterstitialInCascade() {
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "HelperComboInterstitialDisplay.preloadInterstitialInCascade");
        }
        
        // The listener is attached before load() so the load result reaches it.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                ready = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode, String errorDescription) {
            }

            @Override
            public void onAdSkipped(Ad ad) {
            }

            @Override
            public void onAdEnded(Ad ad) {
            }
        });
        interstitialAd.load();
    }

    @Override
    public void showInterstitial() {
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "HelperComboInterstitialDisplay.showInterstitial: ready=" + ready + " shown=" + shown + " interstitialAd=" + interstitialAd + " managerPopupInterval=" + managerPopupInterval);
        }
        // The interval manager is notified and shown is set before show() runs. A second call, or
        // a call before loading finished, does nothing.
        if (ready && !shown && (interstitialAd != null)) {
            shown = true;
            if (managerPopupInterval != null) {
                managerPopupInterval.notifyInterstitialShown();
            }
            interstitialAd.show();
        } else if (AdFactory.LOG) {
            Log.d("IDMOBILE", "HelperComboInterstitialDisplay.showInterstitial: cannot show interstitial");
        }
    }

    /**
     * Clearing ready makes isReadyToBeDisplayed false and blocks showInterstitial from then on.
     */
    @Override
    public void destroy() {
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "HelperComboInterstitialDisplay.destroy");
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        managerPopupInterval = null;
        ready = false;
    }

    /**
     * This and the next two callbacks only log, and no other provider is tried.
     */
    @Override
    public void alertInterstitialLoadingError() {
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "HelperComboInterstitialDisplay.alertInterstitialLoadingError");
        }
    }

    @Override
    public void updateInterstitialIfNecessary() {
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "HelperComboInterstitialDisplay.updateInterstitialIfNecessary");
        }
    }

    @Override
    public void alertInterstitialDisplayed() {
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "HelperComboInterstitialDisplay.alertInterstitialDisplayed");
        }
    }

    @Override
    public boolean isReadyToBeDisplayed() {
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "HelperComboInterstitialDisplay.isReadyToBeDisplayed: ready=" + ready);
        }
        // An ad already shown is not ready again.
        return ready && !shown;
    }
}
