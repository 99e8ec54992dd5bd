package com.ixdalio.android.ad.common;

import android.content.Context;

/**
 * Base for interstitials. It keeps the context and whatever listener was set; subclasses implement
 * load, show and destroy.
 */
public abstract class InterstitialAd implements Ad {

	public InterstitialAd(Context context) {
		this.context = context;
	}

	protected Context context;
	protected AdListener listener;

	@Override
	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Load the interstitial
	 */
    @Override
	abstract public void load();
	
	/**
	 * Show the interstitial
	 */
    @Override
	abstract public void show();
	
	/**
	 * The SDK will try to get rid of this ad
	 */
    @Override
	abstract public void destroy();
}
