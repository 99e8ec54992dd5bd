/*
 * Contract between popup display code and an interstitial source: preload, readiness, show and
 * destroy, plus load-error and display callbacks. HelperInterstitialDisplayImpl walks a cascade
 * and HelperComboInterstitialDisplay wraps one ad.
 */
package com.ixdalio.android.advertising.system.interstitial;

import com.ixdalio.android.ad.common.AdvertProvider;

public interface HelperInterstitialDisplay {
    
    enum HelperState { CREATED, LOADING, DESTROYED }

    public void setDefaultAdvertProvider(AdvertProvider defaultAdvertProvider);
    
    public void preloadInterstitialInCascade();
    
    public void showInterstitial();
    
    public void destroy();
    
    public void alertInterstitialLoadingError();
    
    public void updateInterstitialIfNecessary();
    
    public void alertInterstitialDisplayed();
    
    public boolean isReadyToBeDisplayed();
}
