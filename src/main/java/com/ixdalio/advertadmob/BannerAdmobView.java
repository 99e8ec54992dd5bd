/*
 * Shows an AdMob banner sized to the screen width and ties it to the AbstractBanner lifecycle.
 * setupSpecific builds and loads the AdView, resume and pause are forwarded to it, and the
 * listener callbacks report loads and errors to the base class. It takes its context from the
 * inherited bannerDisplayManager, so that must be available before setup.
 */
package com.ixdalio.advertadmob;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixdalio.android.advertising.system.banner.AbstractBanner;

/**
 * Display a banner from AdMob
 * 
 */
class BannerAdmobView extends AbstractBanner {

	private static final boolean LOG = false;
	private String placementId;
	AdView mAdView;

	public BannerAdmobView(String placementId) {
		this.placementId = placementId;

	}

	/**
	 * Converts the display width to dp and picks the largest standard size whose width fits in 90%
	 * of it. For 1080 px at density 3, 360 dp × 0.9 = 324, which gives BANNER. For 800 dp, 720
	 * exceeds 468 but not 728, which gives FULL_BANNER.
	 */
	private AdSize getSizeBanner() {

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) bannerDisplayManager.getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);

		float widthDp = metrics.widthPixels / metrics.density;

		if(widthDp * 0.9 > 728) {
			return AdSize.LEADERBOARD;
		}

		if(widthDp * 0.9 > 468) {
			return AdSize.FULL_BANNER;
		}

		return AdSize.BANNER;
	}

	@Override
	protected void resumeBanner() {
		if (mAdView != null)
			mAdView.resume();

	}

	@Override
	protected void pauseBanner() {
		if (mAdView != null)
			mAdView.pause();

	}

	@Override
	protected void destroyBannerSpecific() {
		if (mAdView != null)
			mAdView.destroy();

	}

	@Override
	protected int getHeightAdView() {
		return mAdView.getHeight();
	}

	@Override
	protected void setupSpecific(){
		mAdView = new AdView(bannerDisplayManager.getContext());
		mAdView.setAdUnitId(placementId);

		mAdView.setAdSize(getSizeBanner());

		AdRequest adRequest = new AdRequest.Builder().addTestDevice("87055F4623C4340FDA41D0C59EC849C8").addTestDevice("1B5EE91DF587196019D9443E651F76AB")
				.build();

		mAdView.loadAd(adRequest);
		mAdView.setAdListener(new AdListener() {

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// 2 = ERROR_CODE_NETWORK_ERROR, not reported as a loading error
				if(2 != errorCode)
					alertManagerErrorLoading();
			}

			@Override
			public void onAdLoaded() {
				alertManagerBannerLoaded(mAdView);
			}
                });

	}


}
