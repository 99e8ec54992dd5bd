/*
 * Builds AdinCube banners, giving each new BannerAdinCube the context passed to this factory's
 * constructor; every build call returns a fresh instance.
 */
package com.ixdalio.advertadincube;

import android.content.Context;

import com.ixdalio.android.advertising.system.banner.AbstractBannerFactory;

public class FactoryBannerAdincube extends
		AbstractBannerFactory<BannerAdinCube> {

	Context activity;
	public FactoryBannerAdincube(Context activity){
		this.activity = activity;
	}
	@Override
	public BannerAdinCube build() {
		return new BannerAdinCube(this.activity);
	}

}
