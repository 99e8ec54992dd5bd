package com.ixdalio.android.advertising.system.interstitial;

/**
* This class only exists to prevent the popup cascade from ending with a null class
*/
class InterstitialViewNone extends AbstractInterstitial
{

    public InterstitialViewNone() {
        super(null);
    }

    /**
     * Never ready, so this last element of the cascade never shows anything.
     */
    @Override
    protected boolean isReadyToBeDisplayedSpecific() {
        return false;
    }

    @Override
    protected void setupInterstitialSpecific() {

    }

    @Override
    protected void destroySpecific() {
    }

    @Override
    protected void showInterstitialSpecific() {

    }

}
