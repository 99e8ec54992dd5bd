/*
 * Chooses a native ad view by walking an ordered provider cascade. It moves to the next provider
 * each time the current view reports a loading error, and falls back once to a default provider
 * and then to the NONE provider. When a view reports its ad ready, the ad becomes the only child
 * of the container layout, which can be supplied at construction or later. onDestroy destroys the
 * current view and empties the container.
 */
package com.ixdalio.android.advertising.system.native_ads;

import android.view.View;
import android.widget.LinearLayout;

import com.ixdalio.android.ad.common.AdvertProvider;
import com.ixdalio.android.ad.common.Cascade;

public class ManagerNativeDisplay {

    SupplierNativeView supplierNativeView;
    AbstractNativeView abstractNativeView;
    Cascade cascadeProviders;
    /**
     * Never reset in this class, so calling loadNativeCascade again continues from the next
     * untried provider rather than from the first.
     */
    int pointerProvider;
    AdvertProvider defaultAdvertProvider = AdvertProvider.DFP;
    /**
     * Set once the default fallback has been built; later errors with an exhausted cascade change
     * nothing.
     */
    boolean lastNativeConstructed;
    LinearLayout containerAd;
    /**
     * Lets a container that is set after the ad has loaded still receive the ad.
     */
    boolean nativeReadyToBeDisplayed = false;

    public ManagerNativeDisplay(SupplierNativeView supplierNativeView, Cascade cascadeProviders) {
        this.supplierNativeView = supplierNativeView;
        this.cascadeProviders = cascadeProviders;
    }

    public ManagerNativeDisplay(SupplierNativeView supplierNativeView, Cascade cascadeProviders, LinearLayout containerAd) {
        this.supplierNativeView = supplierNativeView;
        this.cascadeProviders = cascadeProviders;
        this.containerAd = containerAd;
    }

    public void setContainerAd(LinearLayout containerAd) {
        if (containerAd != null) {
            this.containerAd = containerAd;
            if (this.nativeReadyToBeDisplayed) {
                this.containerAd.removeAllViews();
                // Re-adds the view from getNativeViewSpecific, not the View that was passed to
                // onNativeReadyToBeDisplayed.
                this.containerAd.addView(this.abstractNativeView.getNativeViewSpecific());
            }
        }
    }

    public void setDefaultAdvertProvider(AdvertProvider p) {
        if (p != null) {
            this.defaultAdvertProvider = p;
        }
    }

    public void loadNativeCascade() {
        updateCascadeIfNecessary();
    }

    // Condition for updating is "if the next does not equal null"
    public void updateCascadeIfNecessary() {
        AbstractNativeView abstractNativeView = getNextNativeInCascade();
        if (abstractNativeView != null) {
            if (this.abstractNativeView != null) {
                this.abstractNativeView.destroyNative();
            }
            this.abstractNativeView = abstractNativeView;
            this.abstractNativeView.setupNative(this);
        }
        else if (!lastNativeConstructed) {
            lastNativeConstructed = true;
            abstractNativeView = supplierNativeView.getNative(defaultAdvertProvider);
            if (this.abstractNativeView != null) {
                this.abstractNativeView.destroyNative();
            }
            this.abstractNativeView = abstractNativeView == null ?
                    supplierNativeView.getNative(AdvertProvider.NONE) : abstractNativeView;
            this.abstractNativeView.setupNative(this);
        }
    }

    public AbstractNativeView getNextNativeInCascade() {
        if (pointerProvider < cascadeProviders.getSize()) {
            // Example with cascade [A, B] and no factory for A: index 0 gives null, the recursive
            // call builds B from index 1, and the pointer ends at 2.
            AdvertProvider key = cascadeProviders.get(pointerProvider++);
            AbstractNativeView data = supplierNativeView.getNative(key);
            if (data == null) {
                data = getNextNativeInCascade();
            }
            return data;
        }
        return null;
    }

    public void onNativeLoadingError() {
        // Each error moves one step along the chain: the next cascade entry, then the default
        // provider, then nothing.
        updateCascadeIfNecessary();
    }

    public void onNativeReadyToBeDisplayed(View albAd) {
        this.nativeReadyToBeDisplayed = true;
        if (containerAd != null) {
            // Clearing first keeps a single ad in the container when a later provider succeeds.
            containerAd.removeAllViews();
            containerAd.addView(albAd);
        }
    }

    public void onDestroy() {
        if (this.abstractNativeView != null) {
            this.abstractNativeView.destroyNative();
        }
        if (this.containerAd != null) {
            this.containerAd.removeAllViews();
        }
        // The destroyed view is neither shown again nor destroyed twice.
        this.abstractNativeView = null;
        this.nativeReadyToBeDisplayed = false;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    }

}
