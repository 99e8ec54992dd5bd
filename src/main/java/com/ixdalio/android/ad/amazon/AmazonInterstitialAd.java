/*
 * Loads and shows a full-screen Amazon interstitial on behalf of the kit's InterstitialAd type.
 * The constructor registers the app key with the Amazon SDK when one is present. load creates a
 * new SDK interstitial, attaches a listener and requests an ad; results are logged, counted as
 * "amazon-interstitial-" analytics events and forwarded to the inherited listener. show displays
 * the last requested interstitial, and destroy drops the held references without calling into the
 * SDK.
 */
package com.ixdalio.android.ad.amazon;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;

public class AmazonInterstitialAd extends InterstitialAd implements Ad {

	private Activity activity;
	private String appKey;
	/**
	 * Null until load succeeds in passing the key check, and null again after destroy. show relies
	 * on it to know whether a request was made.
	 */
	private com.amazon.device.ads.InterstitialAd interstitial;

	public AmazonInterstitialAd(Activity activity, String appKey) {
		super(activity);
		this.activity = activity;
		this.appKey = appKey;

		init();
	}

	private void init() {
		// Without a usable key the SDK is not configured here, and load reports the failure
		// instead.
		if (appKey != null && !"".equals(appKey)) {
			AdRegistration.setAppKey(appKey);
			AdRegistration.enableTesting(AdFactory.TEST_ADS);
			AdRegistration.enableLogging(false);
			AdRegistration.registerApp(activity);
		}
	}

	@Override
	public void load() {
		if (appKey == null || "".equals(appKey)) {
			if (listener != null) {
				listener.onAdFailedToLoad(1,
                        "Amazon Application Key must not be null or empty");
			}
		} else {
			// Every load builds a new SDK interstitial, and the previous one is simply replaced.
			interstitial = new com.amazon.device.ads.InterstitialAd(activity);

			AdTargetingOptions adOptions = new AdTargetingOptions()
					.enableGeoLocation(true);

			interstitial.setListener(new AdListener() {
				@Override
				public void onAdLoaded(com.amazon.device.ads.Ad ad, AdProperties adProperties) {
					if (AdFactory.LOG)
						Log.i("ADKIT",
								"AmazonInterstitialAd.load.onAdLoaded: listener="
										+ listener);
					Analytics.getInstance(activity).onEvent(
							"amazon-interstitial-loaded");
					if (listener != null)
						listener.onAdLoaded(AmazonInterstitialAd.this);
				}

				@Override
				public void onAdFailedToLoad(com.amazon.device.ads.Ad ad, AdError error) {
					if (AdFactory.LOG)
						Log.e("ADKIT",
								"AmazonInterstitialAd.load.onAdFailedToLoad: ad="
										+ ad + " error=" + error);
					// Converts the SDK error code into a label for the log and the analytics event
					// name. For example, REQUEST_ERROR records
					// "amazon-interstitial-failed-REQUEST_ERROR", and an unlisted code records
					// "unknown".
					String codeText = "unknown";
					
					switch (error.getCode()) {
					case NETWORK_ERROR:
						codeText = "NETWORK_ERROR";
						break;
					case NETWORK_TIMEOUT:
						codeText = "NETWORK_TIMEOUT";
						break;
					case NO_FILL:
						codeText = "NO_FILL";
						break;
					case INTERNAL_ERROR:
						codeText = "INTERNAL_ERROR";
						break;
					case REQUEST_ERROR:
						codeText = "REQUEST_ERROR";
						break;
					}
					
					if (AdFactory.LOG)
						Log.e("ADKIT",
								"AmazonInterstitialAd.load.onAdFailedToLoad: "
										+ codeText + ", " + error.getMessage());
					Analytics.getInstance(activity).onEvent(
							"amazon-interstitial-failed-" + codeText);
					if (listener != null) {
						// Unlike the banner and native views, this passes the enum ordinal of the
						// SDK code and a message prefixed with the label, such as "NO_FILL, "
						// followed by the SDK text.
						listener.onAdFailedToLoad(error.getCode().ordinal(),
								codeText + ", " + error.getMessage());
					}
				}

				// Expand, dismiss and collapse are only logged and are not reported to the
				// listener.
				@Override
				public void onAdExpanded(com.amazon.device.ads.Ad ad) {
					if (AdFactory.LOG)
						Log.i("ADKIT",
								"AmazonInterstitialAd.load.onAdExpanded: ad="
										+ ad);
				}

				@Override
				public void onAdDismissed(com.amazon.device.ads.Ad ad) {
					if (AdFactory.LOG)
						Log.i("ADKIT",
								"AmazonInterstitialAd.load.onAdDismissed: ad="
										+ ad);
				}

				@Override
				public void onAdCollapsed(com.amazon.device.ads.Ad ad) {
					if (AdFactory.LOG)
						Log.i("ADKIT",
								"AmazonInterstitialAd.load.onAdCollapsed: ad="
										+ ad);
				}
			});

			interstitial.loadAd(adOptions);
			Analytics.getInstance(activity).onEvent(
					"amazon-interstitial-loading");
		}
	}

	@Override
	public void show() {
		// This checks only that load created an interstitial, not that onAdLoaded fired. The
		// "showing" event is recorded after showAd whatever that call returns.
		if (interstitial != null) {
			interstitial.showAd();
			Analytics.getInstance(activity).onEvent(
					"amazon-interstitial-showing");
		}
	}

	@Override
	public void destroy() {
		// Only references are cleared; the SDK interstitial is not told to release anything, and a
		// later load would fail the key check.
		interstitial = null;
		activity = null;
		appKey = null;
	}

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.AMAZON;
	}

}
