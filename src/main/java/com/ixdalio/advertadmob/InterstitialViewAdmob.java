package com.ixdalio.advertadmob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixdalio.android.advertising.system.interstitial.AbstractInterstitial;

/**
 * Display an interstitial from AdMob
 * 
 */
class InterstitialViewAdmob extends AbstractInterstitial {

	private String id;
	private InterstitialAd interstitial;
	/**
	 * ctxt goes to the superclass; setup reads the inherited context field.
	 */
	public InterstitialViewAdmob(Context ctxt, String id) {
		super(ctxt);
		this.id = id;
	}

	// / <summary>
	// / Display the ad
	// / </summary>
	protected void showInterstitialSpecific() {
		// A failure to show is printed and swallowed; no failure callback is raised.
		try {
			interstitial.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void setupInterstitialSpecific() {
		// /start to prefetch ad
		this.interstitial = new InterstitialAd(context);
		this.interstitial.setAdUnitId(id);

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("1B4F6A4EE87D6C0D3C118E93D335C3E2").addTestDevice("A1639764F29374F3C95BA6F30BAA2192").addTestDevice("F0C4D7772383875C511005227B70E56D").addTestDevice("26096F7A7F6E77D2FDBDBE18D5A88393").addTestDevice("87F549E0635977D88D288BDEC28BFF5F").build();

		// Registered before loadAd, so load results reach this listener.
		interstitial.setAdListener(new AdListener() {
			/**
			 * Called when an ad is finished loading. 
			 */
			public void onAdLoaded() {
				InterstitialViewAdmob.this.onInterstitialLoaded();
			}

			/**
			 * Called when an ad request failed.
			 */
			public void onAdFailedToLoad(int errorCode) {
				// Code 2 (network error) is reported with false and every other code with true,
				// matching the banners, which ignore code 2.
				InterstitialViewAdmob.this.onInterstitialFailedToLoad(2!=errorCode);
			}

			/**
			 * Called when the ad is displayed.
			 */
			public void onAdOpened() {
				InterstitialViewAdmob.this.onInterstitialShown();
			}

			/**
			 * Called when the user has left the app.
			 */
			public void onAdLeftApplication() {
			}

			/**
			 * Called when the interstitial is closed.
			 */
			public void onAdClosed() {
			}
		});
		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);

	}

	@Override
	protected void destroySpecific() {
	
	}

	@Override
	protected boolean isReadyToBeDisplayedSpecific() {
		// setupInterstitialSpecific must have run first, because interstitial is created there.
		return interstitial.isLoaded();
	}

}
