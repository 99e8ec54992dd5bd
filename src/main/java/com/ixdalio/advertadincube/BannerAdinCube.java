/*
 * Wraps an AdinCube auto-sized banner in the AbstractBanner lifecycle. setupSpecific creates the
 * view, lays it out and starts a load, and the SDK callbacks report back through
 * alertManagerBannerLoaded or alertManagerErrorLoading. bannerView stays null until setupSpecific
 * runs, so the destroy and height methods check for null.
 */
package com.ixdalio.advertadincube;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.adincube.sdk.AdinCube;
import com.adincube.sdk.AdinCubeBannerEventListener;
import com.adincube.sdk.BannerView;
import com.ixdalio.android.advertising.system.banner.AbstractBanner;

class BannerAdinCube extends AbstractBanner {

	private BannerView bannerView;

	private Context context = null;
	/**
	 * Only stores the context; no SDK work happens until setupSpecific.
	 */
	public BannerAdinCube(Context activity){
		this.context = activity;
	}



	@Override
	protected void resumeBanner() {

	}

	@Override
	protected void pauseBanner() {

	}

	@Override
	protected void destroyBannerSpecific() {
		if(bannerView != null)
			bannerView.destroy();
	}

	@Override
	protected void destroyBanner() {

	}

	@Override
	protected int getHeightAdView() {
		// Returns 0 before setup; after setup it is the laid-out height, which is also 0 until the
		// view has been measured.
		return bannerView!=null?bannerView.getHeight():0;
	}

	@Override
	protected void setupSpecific() {
		bannerView = AdinCube.Banner.createView(this.context, AdinCube.Banner.Size.BANNER_AUTO);
		// Keeps the view alive when it is detached from its parent, so it is destroyed only
		// through destroyBannerSpecific.
		bannerView.setAutoDestroyOnDetach(false);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
		bannerView.setLayoutParams(layoutParams);
		// Register an Ad listener to be alerted when a new ad is loaded or notified about other events
		AdinCube.Banner.setEventListener(bannerView, new AdinCubeBannerEventListener() {
			@Override
			public void onAdLoaded(BannerView bannerView) {
				alertManagerBannerLoaded(bannerView);
			}

			@Override
			public void onAdClicked(BannerView bannerView) {

			}

			@Override
			public void onAdShown(BannerView bannerView) {

			}

			@Override
			public void onError(BannerView bannerView, String errorMessage) {
				alertManagerErrorLoading();

			}

			@Override
			public void onLoadError(BannerView bannerView, String errorMessage) {
				alertManagerErrorLoading();
			}
		});

		AdinCube.Banner.load(bannerView);
	}
}
