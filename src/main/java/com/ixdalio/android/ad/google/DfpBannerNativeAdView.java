/*
 * Shows a DFP banner whose ad size is chosen from the space the view is given, and requests the ad
 * only once that space is known. The constructor stores the unit ID and location, and init adds
 * one PublisherAdView with its listener but without a unit ID or size. The first onSizeChanged
 * with a positive width and height converts the size to dp and picks an AdSize with
 * Google.getBiggestSize. It then either reports failure or sets the unit ID and size and loads.
 * Load, failure and click events go to Analytics, and load results also go to the outer listener.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PrivacyDao;

/**
 * Ad view that automatically defines the appropriate ad size using the view width and height
 * 
 */
public class DfpBannerNativeAdView extends NativeAdView {

	private PublisherAdView adView = null;
	/**
	 * Non-null once a request has been sent; it guards onSizeChanged so that later resizes do not
	 * request again.
	 */
	private PublisherAdRequest adRequest = null;
	
	private String adUnitId;
	private AdSize adSize;
	private Location location;
	
	public DfpBannerNativeAdView(Context context, String adUnitId, Location location) {
		super(context);
		if (AdFactory.LOG) {
			Log.d("IDMOBILE", "DfpBannerNativeAdView.new: adUnitId="+adUnitId);
		}
		this.adUnitId = adUnitId;
		this.location = location;
		init();
	}
	
    
    private void init() {
        adView = new PublisherAdView(getContext());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            	// Logs the loaded ad view's size in dp, e.g. 640x100 px at density 2.0 gives
            	// 320x50.
            	double density = getResources().getDisplayMetrics().density;
    			
    			int widthDp = (int) Math.round(adView.getWidth() / density);
                
    			int heightDp = (int) Math.round(adView.getHeight() / density);

    			if (AdFactory.LOG) {
	                Log.d("IDMOBILE", "DfpBannerNativeAdView.onAdLoaded: width="+widthDp+" height="+heightDp);
	            }
    			
    			Analytics.getInstance(getContext()).onEvent("dfp-native-loaded");
            	
            	if (listener != null) {
            		listener.onAdLoaded(DfpBannerNativeAdView.this);
            	}
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                String adMobErrorMessage = Google.getAdmobErrorMessage(errorCode);
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "DfpBannerNativeAdView.onAdFailedToLoad: errorCode="+errorCode+" message="+adMobErrorMessage);
                }
                Analytics.getInstance(getContext()).onEvent("dfp-native-failed");
                if (listener != null) {
                	listener.onAdFailedToLoad(errorCode, adMobErrorMessage);
                }
            }

            @Override
            public void onAdOpened() {
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", "DfpBannerNativeAdView.onAdOpened");
                }
            }

            @Override
            public void onAdClosed() {
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", "DfpBannerNativeAdView.onAdClosed");
                }
            }
            
            @Override
            public void onAdLeftApplication() {
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", "DfpBannerNativeAdView.onAdLeftApplication");
                }
                Analytics.getInstance(getContext()).onEvent("dfp-native-clicked");
            }
        });
        // The ad view fills this view on both axes, and this view asks its parent to fill too, so
        // the size seen in onSizeChanged is the space the parent gives.
        adView.setLayoutParams(new RelativeLayout.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT,
        		ViewGroup.LayoutParams.MATCH_PARENT));
        setLayoutParams(new ViewGroup.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT,
        		ViewGroup.LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
        addView(adView);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "DfpBannerNativeAdView.onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);
        }
        super.onSizeChanged(w, h, oldw, oldh);
        // the ad is requested once, as soon as the view has a size
        if ((h > 0) && (w > 0) && (adRequest == null)) {
        	
        	// Example: a 720x200 px view at density 2.0 becomes 360x100 dp before a size is
        	// picked; Math.round on a double returns a long, hence the casts.
        	double density = getResources().getDisplayMetrics().density;
			
			int widthDp = (int) Math.round(w / density);
            
			int heightDp = (int) Math.round(h / density);

			if (AdFactory.LOG) {
	            Log.d("IDMOBILE", "DfpBannerNativeAdView.onSizeChanged: dpi, width="+widthDp+" height="+heightDp);
	        }
			
			adSize = Google.getBiggestSize(widthDp, heightDp);
			if (AdFactory.LOG) {
	            Log.d("IDMOBILE", "DfpBannerNativeAdView.onSizeChanged: adSize="+adSize);
	        }
			// Null means no size fit the dp space. The outer listener then gets error code 0 with
			// the dimensions in the message, and adRequest stays null, so a later size change can
			// try again.
			if (adSize == null) {
				Analytics.getInstance(getContext()).onEvent("dfp-native-failed-toosmall");
                if (listener != null) {
                	listener.onAdFailedToLoad(0, "no size resolved for "+widthDp+"x"+heightDp);
                }
			} else {
				// Set once, with the request: the ad view takes its unit id only once.
				adView.setAdUnitId(adUnitId);
				adView.setAdSizes(adSize);
		        // A stored location choice wins; otherwise location is used unless the user opted
		        // out, and the helper receives the negation of that flag.
		        PrivacyDao privacyDao = new PrivacyDao(getContext());
		        Boolean useLocation = privacyDao.getUseLocation();
				if (useLocation == null) {
		            useLocation = ! privacyDao.getOptOut();
		        }
				adRequest = Google.getPublisherAdRequest(location, !useLocation);
				adView.loadAd(adRequest);
				Analytics.getInstance(getContext()).onEvent("dfp-native-loading");
			}
        }
    }

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.DFP;
	}

	@Override
	public void destroy() {
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "DfpBannerNativeAdView.destroy");
		}
		if (adView != null) {
			adView.destroy();
		}
		// Clearing the request reopens the guard in onSizeChanged.
		if (adRequest != null) {
			adRequest = null;
		}
	}
	
	@Override
	public void resume() {
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "DfpBannerNativeAdView.resume");
		}
		if (adView != null) {
			adView.resume();
		}
	}
	
	@Override
	public void pause() {
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "DfpBannerNativeAdView.pause");
		}
		if (adView != null) {
			adView.pause();
		}
	}
}
