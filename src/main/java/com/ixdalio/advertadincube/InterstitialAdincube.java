package com.ixdalio.advertadincube;

import android.app.Activity;

import com.adincube.sdk.AdinCube;
import com.adincube.sdk.AdinCubeInterstitialEventListener;
import com.ixdalio.android.advertising.system.interstitial.AbstractInterstitial;

/**
 * Display an interstitial from AdinCube
 * 
 */
class InterstitialAdincube extends AbstractInterstitial {

	Activity activity;
	/**
	 * Set by showInterstitialSpecific and never cleared here, so this instance reports not ready
	 * after its first show.
	 */
	boolean showing = false;

	public InterstitialAdincube(Activity activity) {
		super(activity);
		this.activity = activity;

	}

	@Override
	protected void showInterstitialSpecific() {
		// Display the interstitial
		showing = true;
		AdinCube.Interstitial.show(activity);
	}



	@Override
	protected void setupInterstitialSpecific() {
		// The listener is set before init, so cache events raised once init starts are not missed.
		AdinCube.Interstitial.setEventListener(new AdinCubeInterstitialEventListener() {

			// Interstitial ad is loaded and ready to be displayed
			@Override
			public void onAdCached() {
				// Called when ad is ready to be displayed from cache
				onInterstitialLoaded();
			}

			// Interstitial ad is shown
			@Override
			public void onAdShown() {
				// Called when ad is shown
				onInterstitialShown();
			}

			// Interstitial ad is hidden
			@Override
			public void onAdHidden() {
				// Called when ad is hidden
			}

			// Interstitial ad is clicked
			@Override
			public void onAdClicked() {
				// Called when user click on ad
			}

			// Interstitial encountered an error
			@Override
			public void onError(String message) {
				// Called when an error was encountered during interstitial ad
				// operation
				onInterstitialFailedToLoad(true);
			}
		});
		// Starts caching; onAdCached then reports the interstitial as loaded.
		AdinCube.Interstitial.init(activity);

	}

	@Override
	protected void destroySpecific() {
		
	}

	@Override
	protected boolean isReadyToBeDisplayedSpecific() {
		// Returns true if the interstitial is not already showing and is ready
		// to be displayed
		return !showing && AdinCube.Interstitial.isReady(activity);
	}
}
