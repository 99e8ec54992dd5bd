/*
 * Builds AdinCube native ad views, passing each new NativeViewAdincube the stored context and the
 * layout resource ID it inflates once an ad loads.
 */
package com.ixdalio.advertadincube;

import android.content.Context;

import com.ixdalio.android.advertising.system.native_ads.AbstractNativeFactory;

public class FactoryNativeAdincube extends AbstractNativeFactory<NativeViewAdincube> {

	Context context;
	int layoutID;
	public FactoryNativeAdincube(Context context, int layoutID){
		this.context = context;
		this.layoutID = layoutID;
	}

	@Override
	public NativeViewAdincube build() {
		return new NativeViewAdincube(context, layoutID);
	}

}
