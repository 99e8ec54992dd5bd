/*
 * Wraps a fixed 300x250 Amazon AdLayout in a centred native ad view that starts loading as soon as
 * it is constructed. The constructor stores the app key and calls init, which adds the layout,
 * configures the Amazon SDK with the key, attaches a listener and requests an ad. Load results are
 * logged, counted as analytics events and forwarded to the listener inherited from NativeAdView.
 * pause and resume do nothing, and destroy tears down the layout and clears the key.
 */
package com.ixdalio.android.ad.amazon;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;

public class Amazon300x250NativeAd extends NativeAdView {

	private AdLayout adView;
	private String appKey;

	public Amazon300x250NativeAd(Activity activity, String appKey) {
		super(activity);

		if (AdFactory.LOG)
			Log.i("ADKIT", "Amazon300x250NativeAd: new instance: appKey="
					+ appKey);

		// The key has to be stored before init runs, because init reads it.
		this.appKey = appKey;

		init();
	}

	private void init() {

		AdSize adSize = AdSize.SIZE_300x250;
		// The cast requires getContext to return an Activity; the constructor passes one to the
		// superclass.
		adView = new AdLayout((Activity) getContext(), adSize);
		adView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		this.setGravity(Gravity.CENTER);

		addView(adView);

		if (AdFactory.LOG)
			Log.i("ADKIT", "Amazon300x250NativeAd.init: appKey="
					+ appKey + " listener=" + listener);

		// A null or empty key reports failure code 1 and skips registration and loading, leaving
		// an empty layout in the view. Because this runs inside the constructor, the failure
		// reaches a listener only if the inherited field is already non-null at that point.
		if (appKey == null || "".equals(appKey)) {
			if (listener != null) {
				listener.onAdFailedToLoad(1,
                        "Amazon Application Key must not be null or empty");
			}
		} else {
			// These static calls configure the Amazon SDK itself rather than this view. Test ads
			// follow AdFactory.TEST_ADS, and SDK logging is switched off.
			AdRegistration.setAppKey(appKey);
			AdRegistration.enableTesting(AdFactory.TEST_ADS);
			AdRegistration.enableLogging(false);
			AdRegistration.registerApp(getContext());

			AdTargetingOptions adOptions = new AdTargetingOptions()
					.enableGeoLocation(true);

			// The listener is attached before loadAd so that the result callbacks of this request
			// reach it.
			adView.setListener(new AdListener() {

				@Override
				public void onAdLoaded(Ad ad, AdProperties adProperties) {
					if (AdFactory.LOG)
						Log.d("ADKIT", "Amazon300x250NativeAd.onAdLoaded");
					Analytics.getInstance(getContext()).onEvent(
							"amazon-native-loaded");
					if (listener != null)
						listener.onAdLoaded(Amazon300x250NativeAd.this);
				}

				@Override
				public void onAdFailedToLoad(Ad ad, AdError error) {
					if (AdFactory.LOG)
						Log.e("ADKIT",
								"Amazon300x250NativeAd.onAdFailedToLoad: ad="
										+ ad + " error=" + error);
					// Turns the SDK error code into a label for the log and the analytics event
					// name. For example, NO_FILL records "amazon-native-failed-NO_FILL", and any
					// code not listed keeps "unknown".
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
								"Amazon300x250NativeAd.onAdFailedToLoad: "
										+ codeText + ", " + error.getMessage()
										+ " listener=" + listener);
					Analytics.getInstance(getContext()).onEvent(
							"amazon-native-failed-" + codeText);
					if (listener != null) {
						// The caller always receives -1 with the SDK message; the label is not
						// passed on.
						listener.onAdFailedToLoad(-1,
								error.getMessage());
					}
				}

				// Expand, dismiss and collapse events are only logged and do not reach the
				// listener.
				@Override
				public void onAdExpanded(Ad ad) {
					if (AdFactory.LOG)
						Log.i("ADKIT",
								"Amazon300x250NativeAd.onAdExpanded: ad=" + ad);
				}

				@Override
				public void onAdDismissed(Ad ad) {
					if (AdFactory.LOG)
						Log.i("ADKIT",
								"Amazon300x250NativeAd.onAdDismissed: ad=" + ad);
				}

				@Override
				public void onAdCollapsed(Ad ad) {
					if (AdFactory.LOG)
						Log.i("ADKIT",
								"Amazon300x250NativeAd.onAdCollapsed: ad=" + ad);
				}
			});

			adView.loadAd(adOptions);
			Analytics.getInstance(getContext()).onEvent("amazon-native-loading");
		}

	}

	@Override
	public void pause() {
		// no-op
	}

	@Override
	public void resume() {
		// no-op
	}

	@Override
	public void destroy() {
		if (AdFactory.LOG)
			Log.i("ADKIT", "Amazon300x250NativeAd.destroy: adView="
					+ adView);
		// After the first call adView is null, so a repeated destroy skips the SDK teardown and
		// view removal.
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
	
	@Override
	public String toString() {
		return getClass().getSimpleName() + "@"
				+ Integer.toHexString(this.hashCode());
	}
}
