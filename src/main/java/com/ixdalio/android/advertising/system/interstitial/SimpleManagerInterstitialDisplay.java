/*
 * Walks an ordered cascade of advert providers to pick the interstitial to set up, skipping
 * providers the supplier cannot build. When the cascade runs out, it falls back once to a default
 * provider, and to the NONE provider if that default cannot be built. The current interstitial is
 * destroyed before its replacement is set up with this manager. The interstitial calls back
 * through onInterstitialLoaded or onInterstitialLoadingError, which record the loaded state and
 * forward to an optional listener.
 */
package com.ixdalio.android.advertising.system.interstitial;

import com.ixdalio.android.ad.common.AdvertProvider;
import com.ixdalio.android.ad.common.Cascade;

public class SimpleManagerInterstitialDisplay {

    SupplierInterstitialView supplierInterstitialView;
    AbstractInterstitial abstractInterstitial;
    Cascade cascadeProviders;
    /**
     * Index of the next cascade entry to try; it only grows until loadInterstitialCascade resets
     * it to zero.
     */
    int pointerProvider;
    AdvertProvider defaultAdvertProvider = AdvertProvider.DFP;
    /**
     * Set once the default fallback has been built; after that, an exhausted cascade leaves the
     * current interstitial in place.
     */
    boolean lastInterstitialConstructed;

    boolean interstitialLoaded;
    InterstitialManagerListener interstitialManagerListener;

    public interface InterstitialManagerListener {
        void onInterstitialLoaded();
        void onInterstitialLoadingError();
    }

    public SimpleManagerInterstitialDisplay(
            Cascade cascadeProviders,
            SupplierInterstitialView supplierInterstitialView) {
        this.cascadeProviders = cascadeProviders;
        this.supplierInterstitialView = supplierInterstitialView;
    }

    public void setInterstitialManagerListener(InterstitialManagerListener interstitialManagerListener) {
        this.interstitialManagerListener = interstitialManagerListener;
    }

    public void setDefaultAdvertProvider(AdvertProvider p) {
        if (p != null) {
            defaultAdvertProvider = p;
        }
    }

    /**
     * Restarts from the first provider and clears the loaded flag; lastInterstitialConstructed is not
     * reset, so the default fallback is built at most once per instance.
     */
    public void loadInterstitialCascade() {
        pointerProvider = 0;
        interstitialLoaded = false;
        updateInterstitialIfNecessary();
    }

    void updateInterstitialIfNecessary() {
        AbstractInterstitial abstractInterstitial = getNextInterstitialFromCascade();
        if (abstractInterstitial != null) {
            if (this.abstractInterstitial != null) {
                this.abstractInterstitial.destroy();
            }
            this.abstractInterstitial = abstractInterstitial;
            this.abstractInterstitial.setupInterstitial(this);
        }
        else if (!lastInterstitialConstructed) {
            lastInterstitialConstructed = true;
            abstractInterstitial = supplierInterstitialView.getInterstitial(defaultAdvertProvider);
            if (this.abstractInterstitial != null) {
                this.abstractInterstitial.destroy();
            }
            this.abstractInterstitial = abstractInterstitial == null ?
                    supplierInterstitialView.getInterstitial(AdvertProvider.NONE) : abstractInterstitial;
            this.abstractInterstitial.setupInterstitial(this);
        }
    }

    AbstractInterstitial getNextInterstitialFromCascade() {
        if (pointerProvider < cascadeProviders.getSize()) {
            // The post-increment uses up the entry even when it cannot be built. Example with
            // cascade [A, B] where A has no factory: index 0 gives null for A, the recursive call
            // takes B at index 1, and the pointer ends at 2.
            AdvertProvider provider = cascadeProviders.get(pointerProvider++);
            AbstractInterstitial interstitial = supplierInterstitialView.getInterstitial(provider);
            if (interstitial == null) {
                interstitial = getNextInterstitialFromCascade();
            }
            return interstitial;
        }
        return null;
    }

    public void destroy() {
        if (abstractInterstitial != null) {
            this.abstractInterstitial.destroy();
        }
    }

    public AbstractInterstitial getCurrentlyLoadedInterstitial() {
        // Returns null until a loaded callback has arrived since the last loadInterstitialCascade,
        // which clears the flag.
        return interstitialLoaded ? abstractInterstitial : null;
    }

    void onInterstitialLoaded() {
        interstitialLoaded = true;
        if (interstitialManagerListener != null) {
            interstitialManagerListener.onInterstitialLoaded();
        }
    }

    /**
     * Only forwards the error; it does not move to the next provider itself.
     */
    void onInterstitialLoadingError() {
        if (interstitialManagerListener != null) {
            interstitialManagerListener.onInterstitialLoadingError();
        }
    }

}
