/*
 * Adapts a popup manager to the interstitial display interface. The constructor builds the
 * manager, gives it one callback that creates and loads a combined interstitial and another that
 * shows it, then starts it. showInterstitial and isReadyToBeDisplayed defer to the manager's
 * readiness, and the other interface callbacks do nothing. destroy releases the ad and clears
 * every reference.
 */
package com.ixdalio.flashlight;

import android.app.Activity;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.combo.ComboInterstitialAd;
import com.ixdalio.android.ad.common.AdvertProvider;
import com.ixdalio.android.ad.common.Cascade;
import com.ixdalio.android.advertising.system.interstitial.HelperInterstitialDisplay;
import com.ixdalio.android.popup.InterfacePopupInterval;
import com.ixdalio.android.popup.PopupManager;

public class HelperPopupInterstitialDisplay implements HelperInterstitialDisplay {
	
	private Activity activity;
	private AdFactory adFactory;
	private Cascade cascade;
	private ComboInterstitialAd interstitialAd;
	
	private PopupManager popupManager;
	
	private InterfacePopupInterval managerPopupInterval = null;
	
	private boolean ready = false;
	
	public HelperPopupInterstitialDisplay(Activity activity, AdFactory adFactory, Cascade cascade, InterfacePopupInterval managerPopupInterval) {
		this.adFactory = adFactory;
		this.cascade = cascade;
		this.activity = activity;
		this.managerPopupInterval = managerPopupInterval;
		
		setupPopupManager();
	}
	
	private void setupPopupManager() {
		// Two-letter language taken from the locale string, for example fr_FR gives fr. The load
		// callback computes it again at the moment it runs.
		String language = activity.getResources().getConfiguration().locale.toString().substring(0, 2);
		int store = activity.getResources().getInteger(R.integer.store);
		
		popupManager = new PopupManager(activity, store, language, false);
		popupManager.setLoadInterstitial(new Runnable() {
			@Override
			public void run() {
				String language = activity.getResources().getConfiguration().locale.toString().substring(0, 2);
				// Each load stores a new interstitial built from the cascade's network list and
				// the current language in place of the previous one.
				interstitialAd = new ComboInterstitialAd(activity, adFactory, cascade.toAdNetworkList(), null, language);
				interstitialAd.load();
				
				ready = true;
			}
		});
		popupManager.setShowInterstitial(new Runnable() {
			@Override
			public void run() {
				if (interstitialAd != null) {
					// When an interval manager was given, it is told before the ad is shown.
					// Nothing happens if no interstitial has been loaded yet.
					if (managerPopupInterval != null) {
						managerPopupInterval.notifyInterstitialShown();
					}
					interstitialAd.show();
				}
			}
		});
		
		popupManager.notifyStart();
	}

	@Override
	public void alertInterstitialDisplayed() {}
	
	@Override
	public void alertInterstitialLoadingError() {}

	@Override
	public boolean isReadyToBeDisplayed() {
		return popupManager.isReady();
	}

	@Override
	public void preloadInterstitialInCascade() {}

	@Override
	public void setDefaultAdvertProvider(AdvertProvider provider) {}

	@Override
	public void showInterstitial() {
		// popupManager is null after destroy, so this check turns later calls into no-ops.
		if (popupManager != null && popupManager.isReady()) {
			popupManager.notifyAction();
		}
	}

	@Override
	public void updateInterstitialIfNecessary() {}

	@Override
	public void destroy() {
		if (interstitialAd != null) {
			interstitialAd.destroy();
			interstitialAd = null;
		}
		
		managerPopupInterval = null;
		activity = null;
		adFactory = null;
		cascade = null;
		popupManager = null;
		ready = false;
	}
}
