/*
 * Base class for native ad views. The managing display attaches itself through setupNative;
 * subclasses load their ad in setupNativeSpecific and report back through onNativeLoaded or
 * onNativeFailedToLoad.
 */
package com.ixdalio.android.advertising.system.native_ads;

import android.view.View;

public abstract class AbstractNativeView {

    protected ManagerNativeDisplay managerNativeDisplay;

    public void setupNative(ManagerNativeDisplay managerNativeDisplay) {
        this.managerNativeDisplay = managerNativeDisplay;
        setupNativeSpecific();
    }

    public void destroyNative() {
        destroySpecific();
        // Clearing the manager after destroySpecific turns any late load callback into a no-op.
        this.managerNativeDisplay = null;
    }

    protected final void onNativeFailedToLoad(boolean propagateError) {
        // With propagateError false the failure is swallowed, and the manager does not move on to
        // its next provider.
        if (propagateError && managerNativeDisplay != null) {
            managerNativeDisplay.onNativeLoadingError();
        }
    }

    protected final void onNativeLoaded(View displayableAd) {
        if (managerNativeDisplay != null) {
            managerNativeDisplay.onNativeReadyToBeDisplayed(displayableAd);
        }
    }

    protected abstract void setupNativeSpecific();
    protected abstract void destroySpecific();
    protected abstract View getNativeViewSpecific();

}
