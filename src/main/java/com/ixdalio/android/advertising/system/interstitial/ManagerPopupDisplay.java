/*
 * Coordinates interstitial and more-apps popups on each user action. It asks the interval manager
 * whether each kind may be preloaded or displayed, lets the two helpers preload, and then shows at
 * most one popup per action, with the interstitial first. destroy tears both helpers down once and
 * drops every reference, after which notifyOfUserAction does nothing.
 */
package com.ixdalio.android.advertising.system.interstitial;

import android.content.Context;

import com.ixdalio.android.ad.common.AdvertProvider;
import com.ixdalio.android.popup.InterfacePopupInterval;

public class ManagerPopupDisplay {

    Context context;
    InterfacePopupInterval managerPopupInterval;
    public HelperInterstitialDisplay helperInterstitialDisplay;
    public HelperMoreappsDisplay helperMoreappsDisplay;
    boolean attemptingToShowInterstitial;
    boolean attemptingToShowMoreapps;
    boolean destroyed;

    public ManagerPopupDisplay(
            Context context,
            InterfacePopupInterval managerPopupInterval,
            HelperInterstitialDisplay helperInterstitialDisplay,
            HelperMoreappsDisplay helperMoreappsDisplay) {
        this.context = context;
        this.managerPopupInterval = managerPopupInterval;
        this.helperInterstitialDisplay = helperInterstitialDisplay;
        this.helperMoreappsDisplay = helperMoreappsDisplay;
        this.attemptingToShowInterstitial = false;
        this.attemptingToShowMoreapps = false;
        this.destroyed = false;
    }

    public void setDefaultAdvertProvider(AdvertProvider provider) {
        // A null provider is ignored, so the helper keeps its current default.
        if (provider != null) {
            if (helperInterstitialDisplay != null) {
                helperInterstitialDisplay.setDefaultAdvertProvider(provider);
            }
        }
    }

    Context getContext() {
        return context;
    }

    public void destroy() {
        // The destroyed flag makes repeated calls harmless; the helpers are destroyed before their
        // references are cleared.
        if (!destroyed) {
            destroyed = true;
            helperMoreappsDisplay.destroy();
            helperInterstitialDisplay.destroy();
            helperInterstitialDisplay = null;
            helperMoreappsDisplay = null;
            managerPopupInterval = null;
            context = null;
        }
    }

    public void notifyOfUserAction() {
        if (!destroyed) {
            // Preloading runs before the display checks so a popup can be shown by the same
            // action. For example, if the more-apps manager is already ready, preload sets LOADED
            // and the more-apps branch below can show it right away.
            if (managerPopupInterval.canPreloadInterstitial()) {
                helperInterstitialDisplay.preloadInterstitialInCascade();
            }
            if (managerPopupInterval.canPreloadMoreapps()) {
                helperMoreappsDisplay.preload();
            }
            // The interstitial has priority; each branch is blocked while the other popup's
            // attempt flag is set, that is, while its show call runs.
            if (managerPopupInterval.canDisplayInterstitial() && helperInterstitialDisplay.isReadyToBeDisplayed() && !attemptingToShowMoreapps) {
                // The flags are set and cleared around a synchronous show call, so only a
                // notifyOfUserAction made from inside that call can see them set.
                attemptingToShowInterstitial = true;
                helperInterstitialDisplay.showInterstitial();
                attemptingToShowInterstitial = false;
            }
            else if (managerPopupInterval.canDisplayMoreapps() && helperMoreappsDisplay.isReadyToBeDisplayed() && !attemptingToShowInterstitial) {
                attemptingToShowMoreapps = true;
                helperMoreappsDisplay.show();
                attemptingToShowMoreapps = false;
            }
        }
    }

}
