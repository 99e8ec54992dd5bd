/*
 * Declares the contract for building one kind of interstitial on demand.
 */
package com.ixdalio.android.advertising.system.interstitial;

public abstract class AbstractInterstitialFactory<T extends AbstractInterstitial> {
    public abstract T build();
}
