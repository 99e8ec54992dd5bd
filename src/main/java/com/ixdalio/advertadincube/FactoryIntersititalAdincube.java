/*
 * Builds AdinCube interstitials. It keeps an Activity rather than a plain Context because the
 * InterstitialAdincube constructor takes one, and each build returns a new instance.
 */
package com.ixdalio.advertadincube;

import android.app.Activity;

import com.ixdalio.android.advertising.system.interstitial.AbstractInterstitialFactory;

public class FactoryIntersititalAdincube   extends AbstractInterstitialFactory<InterstitialAdincube>
{

	Activity activity;

	public FactoryIntersititalAdincube(Activity activity) {
		this.activity = activity;

	}

	@Override
	public InterstitialAdincube build() {
		return new InterstitialAdincube(activity);
	}

}
