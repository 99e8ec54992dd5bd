package com.ixdalio.android.advertising.system.interstitial;

/**
 * Factory of {@link InterstitialViewNone}, registered for {@link com.ixdalio.android.ad.common.AdvertProvider#NONE}
 * by the {@link com.ixdalio.android.advertising.system.interstitial.HelperInterstitialDisplay}.
 */
class InterstitialNoneFactory extends AbstractInterstitialFactory<InterstitialViewNone> {

    /**
     * Returns a new instance each time, so each fallback gets its own object to set up and
     * destroy.
     */
    @Override
    public InterstitialViewNone build() {
        return new InterstitialViewNone();
    }


}
