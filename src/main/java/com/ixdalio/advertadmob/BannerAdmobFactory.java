/*
 * Creates AdMob banners for the ad unit ID given to setId. build returns null until an ID has been
 * set, so setId must be called first.
 */
package com.ixdalio.advertadmob;

import com.ixdalio.android.advertising.system.banner.AbstractBannerFactory;

/**
 * Banner factory using AdMob
 * 
 * 
 */
public class BannerAdmobFactory extends AbstractBannerFactory<BannerAdmobView> {

	String id;

	public BannerAdmobFactory() {
	}
	
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public BannerAdmobView build() {
		if(id != null)
			return new BannerAdmobView(id);
		return null;
	}

}
