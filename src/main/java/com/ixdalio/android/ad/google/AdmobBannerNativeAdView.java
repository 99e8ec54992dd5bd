/*
 * Shows an AdMob banner inside this container, sized from the container's own space. The
 * constructor creates the AdView and gives it a listener that records analytics events and
 * forwards load results to the shared listener. It also sets a 250 dp minimum height. Nothing is
 * requested until onSizeChanged reports a non-zero size. At that point the size is converted to dp
 * and Google.getBiggestSize picks a banner size, and the ad loads once. adRequest records that a
 * load has started. pause, resume and destroy forward to the AdView.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PrivacyDao;

/**
 * Native ad slot backed by an AdMob banner, sized to the biggest banner that fits the view.
 */
public class AdmobBannerNativeAdView extends NativeAdView {
	private AdView adView = null;
	private AdRequest adRequest = null;
	private AdSize adSize = null;
	private String adUnitId = null;
	private Location location;

	public AdmobBannerNativeAdView(Context context, String adUnitId, Location location) {
		super(context);

		if (AdFactory.LOG) Log.i("IDMOBILE", "AdmobBannerNativeAdView: new instance: adUnitId=" + adUnitId);

		this.adUnitId = adUnitId;
		this.location = location;

		// The AdView is created here but gets its unit id and size only in onSizeChanged, because
		// the space available is not known until layout.
		adView = new AdView(getContext());
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Analytics.getInstance(getContext()).onEvent("admob-native-loaded");
				if (listener != null) {
					listener.onAdLoaded(AdmobBannerNativeAdView.this);
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				String errorMessage = Google.getAdmobErrorMessage(errorCode);
				if (AdFactory.LOG) Log.e("IDMOBILE", "AdmobBannerNativeAdView.onAdFailedToLoad: errorCode=" + errorCode
						+ " message=" + errorMessage);
				Analytics.getInstance(getContext()).onEvent("admob-native-failed");
				if (listener != null) {
					listener.onAdFailedToLoad(errorCode, errorMessage);
				}
			}

			@Override
			public void onAdOpened() {
				if (AdFactory.LOG) Log.d("IDMOBILE", "AdmobBannerNativeAdView.onAdOpened");
			}

			@Override
			public void onAdClosed() {
				if (AdFactory.LOG) Log.d("IDMOBILE", "AdmobBannerNativeAdView.onAdClosed");
			}

			@Override
			public void onAdLeftApplication() {
				if (AdFactory.LOG) Log.d("IDMOBILE", "AdmobBannerNativeAdView.onAdLeftApplication");
				Analytics.getInstance(getContext()).onEvent("admob-native-clicked");
			}

		});
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.setGravity(Gravity.CENTER);
		this.addView(adView);
		// The minimum height is 250 dp in pixels; for example, density 3.0 gives 750 px.
		double density = this.getResources().getDisplayMetrics().density;
		this.setMinimumHeight((int) Math.round(density * 250.0));

		if (AdFactory.LOG)
			Log.v("IDMOBILE", "AdmobBannerNativeAdView.init: width=" + this.getWidth() + " height=" + this.getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		if (AdFactory.LOG)
			Log.i("IDMOBILE", "AdmobBannerNativeAdView.onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);

		super.onSizeChanged(w, h, oldw, oldh);

		// A zero width or height, as before layout, is ignored. A non-null adRequest means a load
		// has already started, so later resizes neither reload nor resize the banner.
		if (h > 0 && w > 0) {
			if (adRequest == null) {
				double density = this.getResources().getDisplayMetrics().density;
				// Converts pixels to dp, rounded down; for example, 720x500 px at density 2.0
				// gives 360x250.
				int mh = (int) Math.floor(h / density);
				int mw = (int) Math.floor(w / density);
				if (AdFactory.LOG) Log.d("IDMOBILE", "AdmobBannerNativeAdView.onSizeChanged: dpi, width=" + mw + " height="
						+ mh);
				adView.setAdUnitId(this.adUnitId);
				adSize = Google.getBiggestSize(mw, mh);
				if (AdFactory.LOG) Log.d("IDMOBILE", "AdmobBannerNativeAdView.onSizeChanged: adSize=" + adSize);
				// When no banner size fits, the listener gets error code 0 and a message naming
				// the dp size. adRequest stays null, so a later resize with more room tries again.
				if (adSize == null) {
					Analytics.getInstance(getContext()).onEvent("admob-native-failed-toosmall");
					if (listener != null) {
						listener.onAdFailedToLoad(0, "no size resolved for " + mw + "x" + mh);
					}
				} else {
					adView.setAdSize(adSize);
					PrivacyDao privacyDao = new PrivacyDao(getContext());
					// When no choice is stored, this falls back to the inverse of the opt-out
					// flag. The request is then built with the inverse of useLocation.
					Boolean useLocation = privacyDao.getUseLocation();
					if (useLocation == null) {
						useLocation = !privacyDao.getOptOut();
					}
					adRequest = Google.getAdRequest(location, !useLocation);
					adView.loadAd(adRequest);
					Analytics.getInstance(getContext()).onEvent("admob-native-loading");
				}
			}
		}

	}

	/**
	 * This takes effect only if called before the first non-empty size change, because the id is
	 * copied into the AdView there.
	 */
	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/**
	 * Stops the underlying AdMob view. Always call this when your activity is destroyed.
	 */
	@Override
	public void destroy() {
		if (adView != null) {
			adView.destroy();
		}
		if (adRequest != null) {
			adRequest = null;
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

}
