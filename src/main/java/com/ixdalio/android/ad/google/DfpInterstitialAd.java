/*
 * Loads and shows a DFP full-screen interstitial for one ad unit ID. The constructor only stores
 * the ID and location. load builds a new PublisherInterstitialAd with its request and listener and
 * starts loading, and show displays it only once it reports loaded. The listener forwards load
 * results to the outer listener and sends load, failure, open and click events to Analytics. The
 * calls must therefore come in order: load, wait for onAdLoaded, then show.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PrivacyDao;

public class DfpInterstitialAd extends InterstitialAd {
	
	private PublisherInterstitialAd interstitial = null;
	private Location location;
	private String adUnitId;
	
	public DfpInterstitialAd(Context context, String adUnitId, Location location) {
		super(context);
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "DfpInterstitialAd.new: adUnitId="+adUnitId);
		}
		this.adUnitId = adUnitId;
		this.location = location;
	}

	@Override
	public void load() {
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "DfpInterstitialAd.load");
		}
		// Each call builds a fresh interstitial, so a second load replaces the first one and its
		// listener, and show only reaches the newest.
		interstitial = new PublisherInterstitialAd(context);
	    interstitial.setAdUnitId(adUnitId);
	    // A stored location choice wins; otherwise location is used only when the user has not
	    // opted out, and the helper receives the negation of that flag.
	    PrivacyDao privacyDao = new PrivacyDao(context);
        Boolean useLocation = privacyDao.getUseLocation();
		if (useLocation == null) {
            useLocation = ! privacyDao.getOptOut();
        }
		PublisherAdRequest adRequest = Google.getPublisherAdRequest(location, !useLocation);
		// The listener is attached before loadAd so that no callback from this request is missed.
		interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            	if (AdFactory.LOG) {
	                Log.i("IDMOBILE", "DfpInterstitialAd.load.onAdLoaded: listener="+listener);
	            }
            	Analytics.getInstance(context).onEvent("dfp-interstitial-loaded");
            	if (listener != null) {
            		listener.onAdLoaded(DfpInterstitialAd.this);
            	}
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "DfpInterstitialAd.load.onAdFailedToLoad: errorCode="+errorCode);
                }
                // Unlike the banner views, the failure event carries the error code as a second
                // Analytics value.
                Analytics.getInstance(context).onEvent("dfp-interstitial-failed", String.valueOf(errorCode));
                String adMobErrorMessage = Google.getAdmobErrorMessage(errorCode);
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "DfpInterstitialAd.load.onAdFailedToLoad: errorCode="+errorCode+" message="+adMobErrorMessage);
                }
                if (listener != null) {
                	listener.onAdFailedToLoad(errorCode, adMobErrorMessage);
                }
            }

            @Override
            public void onAdOpened() {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", "DfpInterstitialAd.load.onAdOpened");
                }
                Analytics.getInstance(context).onEvent("dfp-interstitial-shown");
            }

            @Override
            public void onAdClosed() {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", "DfpInterstitialAd.load.onAdClosed");
                }
            }

            @Override
            public void onAdLeftApplication() {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", "DfpInterstitialAd.load.onAdLeftApplication");
                }
                Analytics.getInstance(context).onEvent("dfp-interstitial-clicked");
            }
        });
		interstitial.loadAd(adRequest);
		Analytics.getInstance(context).onEvent("dfp-interstitial-loading");
	}

	@Override
	public void show() {
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "DfpInterstitialAd.show: interstitial="+interstitial+" isLoaded="+(interstitial != null && interstitial.isLoaded()));
		}
		// Does nothing before load, after destroy, or while the ad is still loading or has failed,
		// and gives the caller no signal; onAdLoaded is what tells callers that show will work.
		if (interstitial != null) {
			if (interstitial.isLoaded()) {
				interstitial.show();
				Analytics.getInstance(context).onEvent("dfp-interstitial-showing");
			}
		}
	}

	@Override
	public void destroy() {
    	if (AdFactory.LOG) {
            Log.i("IDMOBILE", "DfpInterstitialAd.destroy");
        }
		// Only drops the reference, so a later show does nothing until load is called again.
		interstitial = null;
	}

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.DFP;
	}

}
