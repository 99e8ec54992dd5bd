/*
 * Maps each advert provider to a factory and builds an interstitial from that provider's factory
 * on request, so callers get null for a provider that has no factory registered.
 */
package com.ixdalio.android.advertising.system.interstitial;

import com.ixdalio.android.ad.common.AdvertProvider;

import java.util.HashMap;

/**
 * Supplies {@link AbstractInterstitial} instances built by the factory registered for each
 * {@link AdvertProvider}.
 */
public class SupplierInterstitialView {

    HashMap<AdvertProvider, AbstractInterstitialFactory> mapFactories;

    public SupplierInterstitialView() {
        mapFactories = new HashMap<AdvertProvider, AbstractInterstitialFactory>();
    }

    public AbstractInterstitial getInterstitial(AdvertProvider advertProvider) {
        AbstractInterstitial interstitialView = null;
        // A null or unregistered provider returns null instead of throwing.
        if (advertProvider != null && mapFactories.containsKey(advertProvider)) {
            // build runs on every call, and the supplier keeps no built instances.
            interstitialView = mapFactories.get(advertProvider).build();
        }
        return interstitialView;
    }

    public void setFactory(AdvertProvider advertProvider, AbstractInterstitialFactory interstitialFactory) {
        if (interstitialFactory != null && advertProvider != null) {
            // Registering a provider again replaces its earlier factory, and a null provider or
            // factory is ignored.
            mapFactories.put(advertProvider, interstitialFactory);
        }
    }
}
