/*
 * Loads an interstitial by walking a provider cascade while moving through the states CREATED,
 * LOADING and DESTROYED. preloadInterstitialInCascade starts the walk once. Each failing
 * interstitial calls alertInterstitialLoadingError, which sets up the next provider's
 * interstitial. When the cascade runs out, one fallback is built from the default provider or from
 * NONE. Showing and readiness work only while LOADING, and a display is passed on to the popup
 * interval manager.
 */
package com.ixdalio.android.advertising.system.interstitial;

import com.ixdalio.android.ad.common.AdvertProvider;
import com.ixdalio.android.ad.common.Cascade;
import com.ixdalio.android.popup.InterfacePopupInterval;

public class HelperInterstitialDisplayImpl implements
        HelperInterstitialDisplay {

    /**
     * Declares its own enum, which hides the interface's nested HelperState of the same name
     * inside this class.
     */
    enum HelperState { CREATED, LOADING, DESTROYED }
    
    HelperState state;
    int pointerProvider;
    Cascade cascadeProviders;
    SupplierInterstitialView interstitialViewSupplier;
    AbstractInterstitial interstitial;
    InterfacePopupInterval managerPopupInterval;
    /**
     * Never reset, so the fallback is built at most once per helper.
     */
    boolean lastInterstitialConstructed;
    AdvertProvider defaultAdvertProvider = AdvertProvider.DFP;

    /**
     * Registers InterstitialNoneFactory for NONE on the given supplier, replacing any NONE factory
     * already there. Anything else holding the same supplier sees the change.
     */
    public HelperInterstitialDisplayImpl(Cascade cascade,
            SupplierInterstitialView supplier,
            InterfacePopupInterval managerPopupInterval) {

        if ((cascade == null) || (supplier == null)
                || (managerPopupInterval == null)) {
            throw new IllegalStateException("Argument is null");
        }
        this.interstitialViewSupplier = supplier;
        this.managerPopupInterval = managerPopupInterval;
        this.interstitialViewSupplier.setFactory(AdvertProvider.NONE,
                new InterstitialNoneFactory());
        this.cascadeProviders = cascade;
        this.pointerProvider = 0;
        this.state = HelperState.CREATED;
    }

    @Override
    public void setDefaultAdvertProvider(AdvertProvider defaultAdvertProvider) {
        if (defaultAdvertProvider != null) {
            this.defaultAdvertProvider = defaultAdvertProvider;
        }
    }

    /**
     * Same walk as the banner cascade: providers with no factory are skipped by recursion, and
     * null is returned once the pointer reaches the cascade size.
     */
    AbstractInterstitial getNextInterstitialInCascade() {
        AbstractInterstitial interstitial = null;
        if (pointerProvider < cascadeProviders.getSize()) {
            AdvertProvider nextProvider = cascadeProviders
                    .get(pointerProvider++);
            interstitial = interstitialViewSupplier
                    .getInterstitial(nextProvider);

            if (interstitial == null) {
                interstitial = getNextInterstitialInCascade();
            }
        } 
        return interstitial;
    }

    @Override
    public void preloadInterstitialInCascade() {
        if (state == HelperState.CREATED) {
            state = HelperState.LOADING;
            pointerProvider = 0;
            updateInterstitialIfNecessary();
        }
    }

    @Override
    public void showInterstitial() {
        if (state == HelperState.LOADING) {
            interstitial.showInterstitial();
        }
    }

    /**
     * The state changes first, so load-error callbacks that arrive later fail the LOADING checks
     * and are ignored.
     */
    @Override
    public void destroy() {
        state = HelperState.DESTROYED;
        if (interstitial != null){
            interstitial.destroy();
            interstitial = null;
        }
        managerPopupInterval = null;        
    }

    @Override
    public void alertInterstitialLoadingError() {
        if (state == HelperState.LOADING) {
            updateInterstitialIfNecessary();
        }
    }

    @Override
    public void updateInterstitialIfNecessary() {
        
        // The old interstitial is destroyed before the next is set up. Once the cascade and the
        // fallback are both used up, the current one stays.
        if (state == HelperState.LOADING) {
            AbstractInterstitial nextInterstitial = getNextInterstitialInCascade();
            if (nextInterstitial != null) {
                if (interstitial != null) {
                    interstitial.destroy();
                }
                this.interstitial = nextInterstitial;
                interstitial.setupInterstitial(this);
                
            } else if (!lastInterstitialConstructed) {
                lastInterstitialConstructed = true;
                AbstractInterstitial defaultInterstitial = interstitialViewSupplier
                        .getInterstitial(defaultAdvertProvider);
                if (interstitial != null) {
                    interstitial.destroy();
                }
                this.interstitial = defaultInterstitial != null ? defaultInterstitial
                        : interstitialViewSupplier
                                .getInterstitial(AdvertProvider.NONE);
                this.interstitial.setupInterstitial(this);
            }
        }

    }

    /**
     * Does nothing after destroy, which clears the interval manager.
     */
    @Override
    public void alertInterstitialDisplayed() {
        if (managerPopupInterval != null) {
            managerPopupInterval.notifyInterstitialShown();
        }
    }

    @Override
    public boolean isReadyToBeDisplayed() {
        // The && stops before touching interstitial in CREATED or DESTROYED.
        return (state == HelperState.LOADING) && interstitial.isReadyToBeDisplayed();
    }
}
