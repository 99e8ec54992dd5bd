/*
 * Maps ad providers to banner factories and builds a fresh banner on each request. NONE is
 * registered from the start, and a null or unregistered provider gives null, which the cascade
 * walk treats as a cue to skip ahead. setFactory ignores nulls and replaces an existing entry.
 */
package com.ixdalio.android.advertising.system.banner;

import com.ixdalio.android.ad.common.AdvertProvider;

import java.util.HashMap;

public class SupplierBannerView {

    HashMap<AdvertProvider, AbstractBannerFactory> mapFactories;

    public SupplierBannerView() {
        mapFactories = new HashMap<AdvertProvider, AbstractBannerFactory>();
        mapFactories.put(AdvertProvider.NONE, new BannerNoneFactory());
    }

    public AbstractBanner getBanner(AdvertProvider ap) {
        if (ap == null) {
            return null;
        }
        if (mapFactories.containsKey(ap)) {
            return mapFactories.get(ap).build();
        } else {
            return null;
        }
    }

    public void setFactory(AdvertProvider ap, AbstractBannerFactory factory) {
        if (factory != null && ap != null) {
            mapFactories.put(ap, factory);
        }
    }
}
