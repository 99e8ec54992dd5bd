/*
 * Wraps a standard AdMob banner. The constructor builds and attaches the AdView immediately, with
 * a size parsed from a name and an AdListener that forwards results to the inherited listener and
 * records analytics events. load() then sends a request whose personalization and location follow
 * the stored privacy choice. pause(), resume() and destroy() pass through to the AdView; destroy()
 * also detaches and drops it, after which pause() and resume() do nothing.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PrivacyDao;

import java.util.Locale;

public class GoogleBannerAdView extends BannerAdView {

	private AdView adView;
	private String adUnitId;
	/**
	 * Given at construction and sent only with personalized requests; Google.getAdRequest ignores
	 * it otherwise.
	 */
	private Location location;

	public GoogleBannerAdView(Context context, String adUnitId, String adSize, Location location) {
		super(context);
		if (AdFactory.LOG) { Log.i("IDMOBILE", this+".new: adUnitId="+adUnitId); }
		this.adUnitId = adUnitId;
		this.location = location;
		init(adSize);
	}

	@Override
	public String getAdId() {
		return adUnitId;
	}

	private void init(String adSize){

		if (AdFactory.LOG) { Log.i("IDMOBILE", this+".init: size="+adSize); }

		// Centres the banner across the width, since the AdView wraps its content.
		setGravity(Gravity.CENTER_HORIZONTAL);

		adView = new AdView(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		adView.setLayoutParams(params);

		// An unknown or null size name becomes BANNER inside Google.parse, so the AdView always
		// receives a size.
		AdSize adSizeObj = Google.parse(adSize);
		if (AdFactory.LOG) { Log.i("IDMOBILE", this+".init: adSize="+adSizeObj); }

		// add view for the ads
		adView.setAdSize(adSizeObj);
		// Size and unit are set here, before addView and long before load(), so they are both in
		// place when a request is sent.
		adView.setAdUnitId(adUnitId);

		addView(adView);

		if (AdFactory.LOG) { Log.d("IDMOBILE", this+".init: size="+adSizeObj+" adId="+adUnitId); }

		// add a listener to forward it
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (AdFactory.LOG) { Log.i("IDMOBILE", GoogleBannerAdView.this+".onAdLoaded"); }

				if (adView == null) {
					Analytics.getInstance(getContext()).onEvent("admob-banner-loaded");
				} else {
					Analytics.getInstance(getContext()).onEvent("admob-banner-loaded");
					if (listener != null) {
						listener.onAdLoaded(GoogleBannerAdView.this);
					}
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				if (AdFactory.LOG) { Log.e("IDMOBILE", GoogleBannerAdView.this+".onAdFailedToLoad: errorCode="+errorCode); }
				String adError;
				// The code becomes an uppercase name that is passed to the listener and,
				// lowercased, added to the analytics event. For example, ERROR_CODE_NO_FILL gives
				// NO_FILL and the event admob-banner-failed-no_fill.
				switch (errorCode) {
					case AdRequest.ERROR_CODE_INTERNAL_ERROR:
						if (AdFactory.LOG) { Log.e("IDMOBILE", GoogleBannerAdView.this+".onAdFailedToLoad: ERROR_CODE_INTERNAL_ERROR"); }
						adError = "INTERNAL_ERROR";
						break;
					case AdRequest.ERROR_CODE_INVALID_REQUEST:
						if (AdFactory.LOG) { Log.e("IDMOBILE", GoogleBannerAdView.this+".onAdFailedToLoad: ERROR_CODE_INVALID_REQUEST"); }
						adError = "INVALID_REQUEST";
						break;
					case AdRequest.ERROR_CODE_NETWORK_ERROR:
						if (AdFactory.LOG) { Log.e("IDMOBILE", GoogleBannerAdView.this+".onAdFailedToLoad: ERROR_CODE_NETWORK_ERROR"); }
						adError = "NETWORK_ERROR";
						break;
					case AdRequest.ERROR_CODE_NO_FILL:
						if (AdFactory.LOG) { Log.e("IDMOBILE", GoogleBannerAdView.this+".onAdFailedToLoad: ERROR_CODE_NO_FILL"); }
						adError = "NO_FILL";
						break;
					default:
						if (AdFactory.LOG) { Log.e("IDMOBILE", GoogleBannerAdView.this+".onAdFailedToLoad: unknown error "+errorCode); }
						adError = "UNKNOWN";
						break;
				}
				Analytics.getInstance(getContext()).onEvent("admob-banner-failed-" + adError.toLowerCase(Locale.US));
				if (listener != null) {
					listener.onAdFailedToLoad(errorCode, adError);
				}
			}

			@Override
			public void onAdOpened() {
				if (AdFactory.LOG) { Log.i("IDMOBILE", GoogleBannerAdView.this+".onAdOpened"); }
			}

			@Override
			public void onAdClosed() {
				if (AdFactory.LOG) { Log.i("IDMOBILE", GoogleBannerAdView.this+".onAdClosed"); }
			}

			@Override
			public void onAdLeftApplication() {
				if (AdFactory.LOG) { Log.i("IDMOBILE", GoogleBannerAdView.this+".onAdLeftApplication"); }
				// Leaving the application after a tap is recorded as a banner click.
				Analytics.getInstance(getContext()).onEvent("admob-banner-clicked");
			}
		});
	}


	@Override
	public void destroy() {
		if (AdFactory.LOG) { Log.i("IDMOBILE", this+".destroy: adView="+adView); }
		if (adView != null) {
			// The view is detached before being destroyed, and the field is nulled so resume() and
			// pause() skip it afterwards.
			removeAllViews();
			adView.destroy();
			adView = null;
		}
	}

	@Override
	public void resume() {
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void pause() {
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.ADMOB;
	}

	@Override
	public void load() {
		PrivacyDao dao = new PrivacyDao(getContext());
		// Uses the same privacy rule as the native view: a stored choice wins, otherwise consent
		// means not having opted out, and the negated result becomes the non-personalized flag.
		Boolean useLocation = dao.getUseLocation();
		if (useLocation == null) {
			useLocation = !dao.getOptOut();
		}

		AdRequest adRequest = Google.getAdRequest(location, !useLocation);

		adView.loadAd(adRequest);
		Analytics.getInstance(getContext()).onEvent("admob-banner-loading");
	}


	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Simple class name plus hex identity hash, used as the prefix of this class's log lines.
		sb.append(this.getClass().getSimpleName()).append("@").append(Integer.toHexString(hashCode()));
		return sb.toString();
	}

}
