package com.ixdalio.android.popup;

/**
 * Interval Management for Popups
 */
public interface InterfacePopupInterval {

    /**
     * Does the interval settings allow the interstitial to be preloaded now?
     */
    boolean canPreloadInterstitial();

    /**
     * Does the interval settings allow the interstitial to be displayed now?
     */
    boolean canDisplayInterstitial();

    /**
     * Does the interval settings allow the Moreapps to be preloaded now?
     */
    boolean canPreloadMoreapps();

    /**
     * Does the interval settings allow the Moreapps to be displayed now?
     */
    boolean canDisplayMoreapps();

    /**
     * Should be called after the interstitial has been displayed.
     */
    void notifyInterstitialShown();

    /**
     * Should be called after the Moreapps popup has been displayed.
     */
    void notifyMoreappsShown();
}
