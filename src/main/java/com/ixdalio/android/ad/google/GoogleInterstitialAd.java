/*
 * Wraps a Mobile Ads interstitial as an Ad: load() builds a fresh platform interstitial, attaches
 * a listener that logs analytics events and passes load results to the shared AdListener, then
 * requests the ad. show() displays it only after the platform reports it loaded, and destroy()
 * drops the reference, so show() does nothing until the next load().
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PrivacyDao;

/**
 * AdMob interstitial, built like DfpInterstitialAd: a new platform object on every load(), shown
 * only once loaded.
 */
public class GoogleInterstitialAd extends InterstitialAd {

	private com.google.android.gms.ads.InterstitialAd interstitial = null;
	private Location location;
	private String adUnitId;

	public GoogleInterstitialAd(Context context, String adUnitId, Location location) {
		super(context);
		this.adUnitId = adUnitId;
		this.location = location;
	}

	@Override
	public void load() {
		interstitial = new com.google.android.gms.ads.InterstitialAd(context);
		interstitial.setAdUnitId(adUnitId);
		PrivacyDao privacyDao = new PrivacyDao(context);
		// A stored location choice wins; with none stored (null) location use follows the opt-out
		// flag, e.g. no choice and not opted out gives true.
		Boolean useLocation = privacyDao.getUseLocation();
		if (useLocation == null) {
			useLocation = ! privacyDao.getOptOut();
		}
		// Passes the negated flag, so the second argument is true when location must not be used.
		AdRequest adRequest = Google.getAdRequest(location, !useLocation);
		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				Analytics.getInstance(context).onEvent("admob-interstitial-loaded");
				if (listener != null) {
					listener.onAdLoaded(GoogleInterstitialAd.this);
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				String adMobErrorMessage = Google.getAdmobErrorMessage(errorCode);
				if (AdFactory.LOG) {
					Log.e("IDMOBILE", "GoogleInterstitialAd.load.onAdFailedToLoad: errorCode="+errorCode+" message="+adMobErrorMessage);
				}
				// The failure event carries the numeric error code as text.
				Analytics.getInstance(context).onEvent("admob-interstitial-failed", String.valueOf(errorCode));
				if (listener != null) {
					listener.onAdFailedToLoad(errorCode, adMobErrorMessage);
				}
			}

			@Override
			public void onAdOpened() {
				Analytics.getInstance(context).onEvent("admob-interstitial-shown");
			}

			@Override
			public void onAdLeftApplication() {
				Analytics.getInstance(context).onEvent("admob-interstitial-clicked");
			}
		});
		interstitial.loadAd(adRequest);
		Analytics.getInstance(context).onEvent("admob-interstitial-loading");
	}

	@Override
	public void show() {
		// The interstitial is null before the first load() and after destroy(), and a show()
		// before loading finishes is ignored rather than queued.
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
			Analytics.getInstance(context).onEvent("admob-interstitial-showing");
		}
	}

	@Override
	public void destroy() {
		interstitial = null;
	}

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.ADMOB;
	}
}
