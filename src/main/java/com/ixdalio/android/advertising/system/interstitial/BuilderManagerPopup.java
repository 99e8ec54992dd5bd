/*
 * Assembles a ManagerPopupDisplay from a store, a container id set with setAfficheId, a
 * MoreappsManager and an optional default provider. build looks up the cascade for that id and
 * restores the popup interval settings. It then shares one ManagerPopupInterval between the
 * interstitial helper and the moreapps helper it creates.
 */
package com.ixdalio.android.advertising.system.interstitial;

import android.app.Activity;
import android.content.Context;

import com.ixdalio.android.ad.common.AdvertProvider;
import com.ixdalio.android.ad.common.Cascade;
import com.ixdalio.android.advertising.system.ManagerCascadeAdsProvider;
import com.ixdalio.android.moreapps.MoreappsManager;
import com.ixdalio.android.popup.ManagerPopupInterval;

public class BuilderManagerPopup {

    Context context;
    Integer store;
    Integer afficheId;
    SupplierInterstitialView supplierInterstitialView;
    MoreappsManager moreappsManager;
    AdvertProvider defaultAdvertProvider;

    public BuilderManagerPopup(Activity activity) {
        context = activity;
        // Created once per builder, so repeated build calls share this supplier between their
        // helpers.
        this.supplierInterstitialView = new SupplierInterstitialView();
    }

    public BuilderManagerPopup setStore(int store) {
        this.store = store;
        return this;
    }

    public BuilderManagerPopup setAfficheId(int afficheId) {
        this.afficheId = afficheId;
        return this;
    }

    public BuilderManagerPopup setMoreappsManager(MoreappsManager moreappsManager) {
        this.moreappsManager = moreappsManager;
        return this;
    }

    public BuilderManagerPopup setDefaultAdvertProvider(
            AdvertProvider advertProvider) {
        this.defaultAdvertProvider = advertProvider;
        return this;
    }

    /**
     * Throws unless the store, afficheId and moreapps manager are set. defaultAdvertProvider may
     * stay null and is passed on as is.
     */
    public ManagerPopupDisplay build() {

        if (store == null || context == null || afficheId == null
                || moreappsManager == null) {
            throw new IllegalStateException("Builder not correctly initialized");
        }

        ManagerCascadeAdsProvider managercascade = new ManagerCascadeAdsProvider(
                context);
        // The store is set before the lookup so any request URL this provider builds includes it.
        // An unknown id yields the default cascade.
        managercascade.setStore(store);
        Cascade currentCascade = managercascade
                .getCascadeForContainer(afficheId);

        ManagerPopupInterval managerPopupInterval = new ManagerPopupInterval(
                context);
        managerPopupInterval.restoreConfigFromPreferencesIfNecessary();

        HelperInterstitialDisplayImpl helperInterstitialDisplay = new HelperInterstitialDisplayImpl(
                currentCascade, supplierInterstitialView,
                managerPopupInterval);

        HelperMoreappsDisplay helperMoreappsDisplay = new HelperMoreappsDisplay(
                moreappsManager, managerPopupInterval);

        ManagerPopupDisplay managerPopupDisplay = new ManagerPopupDisplay(
                context, managerPopupInterval, helperInterstitialDisplay,
                helperMoreappsDisplay);
        managerPopupDisplay.setDefaultAdvertProvider(defaultAdvertProvider);
        return managerPopupDisplay;
    }
}
