/*
 * Shows an Amazon banner of a configurable size inside a centred banner view. The constructor
 * parses the size name and adds the AdLayout, but no request is made until load is called. load
 * checks the key, configures the Amazon SDK, attaches a listener and requests an ad. Results are
 * logged, counted as "amazon-banner-" analytics events and forwarded to the listener inherited
 * from BannerAdView. destroy tears down the layout, after which load has no layout to use.
 */
package com.ixdalio.android.ad.amazon;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;

public class AmazonBannerAdView extends BannerAdView implements Ad {

	private AdLayout adView;
	private String appKey;

	/**
	 * adSize must be "BANNER", "FULL_BANNER" or "LEADERBOARD"; any other value makes parseAmazon
	 * throw, so construction fails.
	 */
	public AmazonBannerAdView(Activity activity, String appKey, String adSize) {
		super(activity);

		if (AdFactory.LOG)
			Log.i("ADKIT", "AmazonBannerAdView: new instance: appKey="
					+ appKey);

		this.appKey = appKey;

		init(adSize);
	}

	/**
	 * Returns the Amazon app key, which is null after destroy.
	 */
	public String getAdId() {
		return appKey;
	}

	private void init(String adSize) {
		AdSize amazonAdSize = Amazon.parseAmazon(adSize);
		adView = new AdLayout((Activity) getContext(), amazonAdSize);
		// The layout fills the parent's width and wraps its height, while the ad inside keeps the
		// parsed size.
		adView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		this.setGravity(Gravity.CENTER);

		addView(adView);
	}

	/** {@inheritDoc} */
	@Override
	public void pause() {
		// no-op
	}

	/** {@inheritDoc} */
	@Override
	public void resume() {
		// no-op
	}

	/** {@inheritDoc} */
	@Override
	public void destroy() {
		if (AdFactory.LOG)
			Log.i("ADKIT", "AmazonBannerAdView.destroy: adView=" + adView);
		if (adView != null) {
			adView.destroy();
			adView = null;
			removeAllViews();
		}

		appKey = null;
	}

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.AMAZON;
	}

	/** {@inheritDoc} */
	@Override
	public void load() {
		if (AdFactory.LOG)
			Log.i("ADKIT", "AmazonBannerAdView.init: appKey=" + appKey
					+ " listener=" + listener);

		// A null or empty key reports failure code 1 through the listener and makes no request.
		if (appKey == null || "".equals(appKey)) {
			if (listener != null) {
				listener.onAdFailedToLoad(1,
                        "Amazon Application Key must not be null or empty");
			}
		} else {
			// These are static SDK settings rather than per-view state. Test mode follows
			// AdFactory.TEST_ADS, and SDK logging is switched off.
			AdRegistration.setAppKey(appKey);
			AdRegistration.enableTesting(AdFactory.TEST_ADS);
			AdRegistration.enableLogging(false);
			AdRegistration.registerApp(getContext());

			AdTargetingOptions adOptions = new AdTargetingOptions()
					.enableGeoLocation(true);

			adView.setListener(new AdListener() {

				@Override
				public void onAdLoaded(com.amazon.device.ads.Ad ad, AdProperties adProperties) {
					if (AdFactory.LOG)
						Log.d("ADKIT", "AmazonBannerAdView.onAdLoaded");
					Analytics.getInstance(getContext()).onEvent(
							"amazon-banner-loaded");
					// The listener is read when the callback fires, not when load was called, so a
					// listener set later still receives the result.
					if (listener != null) {
						listener.onAdLoaded(AmazonBannerAdView.this);
					}
				}

				@Override
				public void onAdFailedToLoad(com.amazon.device.ads.Ad ad, AdError error) {
					if (AdFactory.LOG)
						Log.e("ADKIT",
								"AmazonBannerAdView.onAdFailedToLoad: ad=" + ad
										+ " error=" + error);
					// Converts the SDK error code into a label used in the log and the analytics
					// event name. For example, NETWORK_TIMEOUT records
					// "amazon-banner-failed-NETWORK_TIMEOUT", and any unlisted code records
					// "amazon-banner-failed-unknown".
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
								"AmazonBannerAdView.onAdFailedToLoad: "
										+ codeText + ", " + error.getMessage()
										+ " listener=" + listener);
					Analytics.getInstance(getContext()).onEvent(
							"amazon-banner-failed-" + codeText);
					if (listener != null) {
						// Callers always get -1 and the SDK message, so they cannot tell the error
						// kinds apart.
						listener.onAdFailedToLoad(-1,
								error.getMessage());
					}
				}

				// Expand, dismiss and collapse callbacks are only logged.
				@Override
				public void onAdExpanded(com.amazon.device.ads.Ad ad) {
					if (AdFactory.LOG)
						Log.i("ADKIT",
								"AmazonBannerAdView.onAdExpanded: ad=" + ad);
				}

				@Override
				public void onAdDismissed(com.amazon.device.ads.Ad ad) {
					if (AdFactory.LOG)
						Log.i("ADKIT",
								"AmazonBannerAdView.onAdDismissed: ad=" + ad);
				}

				@Override
				public void onAdCollapsed(com.amazon.device.ads.Ad ad) {
					if (AdFactory.LOG)
						Log.i("ADKIT",
								"AmazonBannerAdView.onAdCollapsed: ad=" + ad);
				}
			});

			adView.loadAd(adOptions);
			// The "loading" event is recorded once the request has been issued, so it is counted
			// even if a failure callback follows.
			Analytics.getInstance(getContext())
					.onEvent("amazon-banner-loading");
		}

	}
}
