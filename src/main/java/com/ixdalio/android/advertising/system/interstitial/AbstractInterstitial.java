/*
 * Base class for one interstitial ad from one provider. The final public methods check the abort
 * flag and delegate to the subclass hooks, and the protected callbacks let the subclass report
 * load results upward. setupInterstitial attaches a SimpleManagerInterstitialDisplay or a
 * HelperInterstitialDisplay, and the callbacks reach whichever of them has been attached.
 */
package com.ixdalio.android.advertising.system.interstitial;

import android.content.Context;

public abstract class AbstractInterstitial {

    protected Context context;
    protected boolean abortDisplay = false;
    protected HelperInterstitialDisplay helperInterstitialDisplay;
    SimpleManagerInterstitialDisplay interstitialManager;

    public AbstractInterstitial(Context context) {
        this.context = context;
    }

    protected abstract void setupInterstitialSpecific();

    protected abstract void showInterstitialSpecific();

    protected abstract boolean isReadyToBeDisplayedSpecific();

    protected abstract void destroySpecific();

    public final void setupInterstitial(HelperInterstitialDisplay helper) {
        this.helperInterstitialDisplay = helper;
        setupInterstitialSpecific();
    }

    public final void setupInterstitial(SimpleManagerInterstitialDisplay manager) {
        this.interstitialManager = manager;
        setupInterstitialSpecific();
    }

    public final void showInterstitial() {
        if (!abortDisplay) {
            showInterstitialSpecific();
        }
    }

    public final void destroy() {
        // The flag, the manager and the helper are cleared before destroySpecific, so later load
        // callbacks no longer reach them.
        abortDisplay = true;
        interstitialManager = null;
        helperInterstitialDisplay = null;
        destroySpecific();
    }

    /**
     * Returns false after destroy without asking the subclass.
     */
    protected final boolean isReadyToBeDisplayed() {
        boolean ready = false;
        if (!abortDisplay) {
            ready = isReadyToBeDisplayedSpecific();
        }
        return ready;
    }

    protected final void onInterstitialLoading() {
    }

    protected final void onInterstitialLoaded() {
        if (interstitialManager != null) {
            interstitialManager.onInterstitialLoaded();
        }
    }

    /**
     * The manager hears every failure. The helper hears only when tryOtherProvider is true, and in
     * HelperInterstitialDisplayImpl that moves its cascade on to the next provider.
     */
    protected final void onInterstitialFailedToLoad(boolean tryOtherProvider) {
        if (interstitialManager != null) {
            interstitialManager.onInterstitialLoadingError();
        }
        if (tryOtherProvider && helperInterstitialDisplay != null) {
            helperInterstitialDisplay.alertInterstitialLoadingError();
        }
    }

    /**
     * Only the helper is told of a display; an attached manager is not.
     */
    protected final void onInterstitialShown() {
        if (helperInterstitialDisplay != null) {
            helperInterstitialDisplay.alertInterstitialDisplayed();
        }
    }
}
