/*
 * Skips the restore check, the stored times and the delays. The interstitial is allowed until a
 * popup is shown, and moreapps is never allowed, since both of its branches return false.
 */
package com.ixdalio.android.popup;

import android.content.Context;

public class TestManagerPopupInterval extends ManagerPopupInterval {

	public TestManagerPopupInterval(Context context) {
		super(context);
	}
	
	@Override
	public boolean canPreloadInterstitial() {
		// popupShown is still set by the inherited notify methods, so a single show blocks later
		// interstitials.
		return !popupShown;
	}
	
	@Override
	public boolean canDisplayInterstitial() {
		return !popupShown;
	}
	
	@Override
	public boolean canPreloadMoreapps() {
		if (popupShown)
			return false;
		
		return false;
	}
	
	@Override
	public boolean canDisplayMoreapps() {
		if (popupShown)
			return false;
		
		return false;
	}

}
