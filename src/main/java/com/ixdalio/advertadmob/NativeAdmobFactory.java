/*
 * Builds AdMob native express views from a configuration and a context supplied through setters.
 * Both must be set before build, which passes them unchanged to each new NativeBannerAdmobView.
 */
package com.ixdalio.advertadmob;

import android.content.Context;

import com.ixdalio.android.advertising.system.native_ads.AbstractNativeFactory;

/**
 * Build a native view from AdMob
 * 
 */
public class NativeAdmobFactory extends AbstractNativeFactory<NativeBannerAdmobView> {

	NativeConfigAdmobView nativeConfigDFPView;
	Context context ;



	public NativeAdmobFactory() {
		super();
	}

	public void setNativeConfigDFPView(NativeConfigAdmobView nativeConfigDFPView) {
		this.nativeConfigDFPView = nativeConfigDFPView;
	}
	public void setContext(Context context) {
		this.context = context;
	}

	public void setWidthAndHeight(int width, int height) {
	}

	@Override
	public NativeBannerAdmobView build() {
		return new NativeBannerAdmobView(nativeConfigDFPView, context);
	}



}
