/*
 * Gives fixed answers chosen at construction, with preload and display sharing one flag per type.
 * Each notify turns off only its own type, unlike ManagerPopupInterval, where any shown popup
 * blocks both types. It needs no restore call and reads no config or clock.
 */
package com.ixdalio.android.popup;

public class ManagerPopupIntervalDebug implements InterfacePopupInterval {

	private boolean allowedToDisplayInterstitial;
	private boolean allowedToDisplayMoreapps;
	
	public ManagerPopupIntervalDebug(boolean allowToDisplayInterstitial, boolean allowToDisplayMoreapps) {
		this.allowedToDisplayInterstitial = allowToDisplayInterstitial;
		this.allowedToDisplayMoreapps = allowToDisplayMoreapps;
	}
	
	@Override
	public boolean canPreloadInterstitial() {
		return allowedToDisplayInterstitial;
	}

	@Override
	public boolean canDisplayInterstitial() {
		return allowedToDisplayInterstitial;
	}

	@Override
	public boolean canPreloadMoreapps() {
		return allowedToDisplayMoreapps;
	}

	@Override
	public boolean canDisplayMoreapps() {
		return allowedToDisplayMoreapps;
	}

	@Override
	public void notifyInterstitialShown() {
		// Once turned off, this type stays off; nothing here turns it back on.
		allowedToDisplayInterstitial = false;
	}

	@Override
	public void notifyMoreappsShown() {
		allowedToDisplayMoreapps = false;
	}

}
