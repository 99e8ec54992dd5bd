/*
 * Wraps a more-apps manager in a small state machine so that it is loaded at most once and shown
 * only after loading has finished. preload moves from CREATED to LOADING and starts an
 * asynchronous load, or goes straight to LOADED if the manager is already ready. The load
 * callbacks then move the state to LOADED on success or to DESTROYED on failure. show needs both
 * LOADED and a ready manager, and reports each display to the popup-interval manager.
 */
package com.ixdalio.android.advertising.system.interstitial;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.moreapps.MoreappsManager;
import com.ixdalio.android.popup.InterfacePopupInterval;

import java.util.Locale;

public class HelperMoreappsDisplay {

    MoreappsManager moreappsManager;
    InterfacePopupInterval managerPopupInterval;
    HelperState state;

    /**
     * Both collaborators are required, so a null one fails at construction rather than on first
     * use.
     */
    public HelperMoreappsDisplay(MoreappsManager moreappsManager,
            InterfacePopupInterval managerPopupInterval) {
        if (moreappsManager == null || managerPopupInterval == null) {
            throw new IllegalStateException("Null manager");
        }
        this.moreappsManager = moreappsManager;
        this.managerPopupInterval = managerPopupInterval;
        this.state = HelperState.CREATED;
    }

    void preload() throws IllegalStateException {
        // Only a call made in CREATED does anything; later calls, and any call after a failed
        // load, leave the state alone, so nothing is ever reloaded.
        if (state == HelperState.CREATED) {
            if (!moreappsManager.isReady()) {
                state = HelperState.LOADING;
                // The language of the default locale, e.g. "fr" for fr_FR.
                String language = Locale.getDefault().getLanguage();
                moreappsManager.load(language, new TaskListener() {
                    @Override
                    public void onSucceed(Object result) {
                        alertLoaded();
                    }

                    @Override
                    public void onFailed(Object result) {
                        alertLoadingError();
                    }
                });
            } else {
                state = HelperState.LOADED;
            }
        }
    }

    boolean isReadyToBeDisplayed() {
        return state == HelperState.LOADED && moreappsManager.isReady();
    }

    void show() throws IllegalStateException {
        if (state == HelperState.LOADED && moreappsManager.isReady()) {
            moreappsManager.showMoreapps();
            alertDisplayed();
        }
    }

    void alertDisplayed() {
        if (managerPopupInterval != null) {
            managerPopupInterval.notifyMoreappsShown();
        }
    }

    void alertLoaded() {
        // The LOADING check drops a success that arrives after destroy, which would otherwise
        // bring a destroyed helper back to LOADED.
        if (state == HelperState.LOADING) {
            state = HelperState.LOADED;
        }
    }

    void alertLoadingError() {
        destroy();
    }

    void destroy() {
        state = HelperState.DESTROYED;
        if (moreappsManager != null) {
            moreappsManager.cancel();
            moreappsManager = null;
        }
        managerPopupInterval = null;
    }

    enum HelperState {
        CREATED,
        LOADING,
        LOADED,
        DESTROYED
    }

}
