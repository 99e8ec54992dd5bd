/*
 * Maps each advert provider to a factory and builds a new native view on each request. The NONE
 * provider is registered at construction, and unknown or null providers yield null.
 */
package com.ixdalio.android.advertising.system.native_ads;

import com.ixdalio.android.ad.common.AdvertProvider;

import java.util.HashMap;

public class SupplierNativeView {

    HashMap<AdvertProvider, AbstractNativeFactory> mapFactories = new HashMap<AdvertProvider, AbstractNativeFactory>();

    public SupplierNativeView() {
        mapFactories.put(AdvertProvider.NONE, new FactoryNativeViewNone());
    }

    public AbstractNativeView getNative(AdvertProvider p) {
        if (p == null) {
            return null;
        }
        else  {
            if (mapFactories.containsKey(p)) {
                AbstractNativeView data = mapFactories.get(p).build();
                return data;
            }
            else {
                return null;
            }
        }

    }

    public void setFactory(AdvertProvider p, AbstractNativeFactory f) {
        // Null arguments are ignored, and a provider that is already present, NONE included, has
        // its factory replaced.
        if (f != null && p != null) {
            mapFactories.put(p, f);
        }
    }

}
