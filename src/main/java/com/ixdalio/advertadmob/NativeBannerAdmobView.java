/*
 * Loads an AdMob native express ad sized from a NativeConfigAdmobView, then hands the loaded view
 * to onNativeLoaded or reports failure through onNativeFailedToLoad. setupNativeSpecific creates
 * the view and starts the load. getNativeViewSpecific returns that same view, which is null before
 * setup.
 */
package com.ixdalio.advertadmob;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.ixdalio.android.advertising.system.native_ads.AbstractNativeView;

class NativeBannerAdmobView extends AbstractNativeView {

	NativeExpressAdView adViewNative ;
	NativeConfigAdmobView configDFPNativeView;
	private Context context;

	public NativeBannerAdmobView(NativeConfigAdmobView configDFPNativeView, Context context) {
		this.configDFPNativeView = configDFPNativeView;
		this.context = context;
	}

	@Override
	protected View getNativeViewSpecific() {
		return  adViewNative;
	}

	@Override
	protected void setupNativeSpecific() {

		adViewNative = new NativeExpressAdView(context);

		// Clamps the configured width to 280–1200 dp. An unset width of 0 becomes 280, and 1500
		// becomes 1200.
		int widthDp = Math.min(1200, Math.max(280, configDFPNativeView.getWidthAd()));
		// The height comes from an integer resource chosen by format; a null format leaves it at
		// 0.
		int heightDp = 0;
		if(widthDp != 0) {
			if (configDFPNativeView.getFormat() == NativeConfigAdmobView.FORMAT.SQUARE)
				heightDp = context.getResources().getInteger(R.integer.height_native_square);
			if (configDFPNativeView.getFormat() == NativeConfigAdmobView.FORMAT.BANNER)
				heightDp = context.getResources().getInteger(R.integer.height_native_banner);
		}
		adViewNative.setAdSize(new AdSize(widthDp, heightDp));
		adViewNative.setAdUnitId(configDFPNativeView.placementId);


			// Create an ad request. Check logcat output for the hashed device ID to
			// get test ads on a physical device. e.g.
			// "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("1B5EE91DF587196019D9443E651F76AB").addTestDevice("D72828DE5BF43252BB510B2D52BFADDB")
					.build();

		// The view fills the parent's width and wraps its content's height inside a LinearLayout.
		LinearLayout.LayoutParams  layoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		adViewNative.setLayoutParams(layoutParams);

		adViewNative.setAdListener(new AdListener(){
				// Error code 2, the network error, is not reported as a failure, as in the AdMob
				// banner.
				@Override
				public void onAdFailedToLoad(int errorCode) {
				    // Code to be executed when an ad request fails.
					if(2 != errorCode)
						NativeBannerAdmobView.this.onNativeFailedToLoad(true);

				}

				@Override
				public void onAdLoaded() {
					NativeBannerAdmobView.this.onNativeLoaded(adViewNative);
				}
			});
			adViewNative.loadAd(adRequest);


	}

	@Override
	protected void destroySpecific() {
		adViewNative.destroy();
	}

}
