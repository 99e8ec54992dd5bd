/*
 * Shows a DFP banner that works through an ordered list of ad unit IDs and moves on to the next ID
 * whenever one fails to load. Both constructors fill adUnitIds and location. Then init parses the
 * size, builds one shared AdListener and creates the first PublisherAdView as the only child. The
 * caller then calls load, which builds a request from the stored location and the privacy
 * settings. On a failure the listener advances index, rebuilds the child view for the new ID and
 * loads again. Only a success or the last ID's failure reaches the outer listener, and each step
 * is counted in Analytics.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.android.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad views that handles additional ID for faster fallback (no ad received => try second ID)
 * 
 */
public class DfpBannerAdView extends BannerAdView {
	
	/**
	 * Every log call in this class is guarded by this flag taken from AdFactory.
	 */
	private static final boolean LOG = AdFactory.LOG;
	
	private PublisherAdView adView = null;
	private AdListener adListener;
	private AdSize adSize;
	
	private List<String> adUnitIds = null;
	/**
	 * Position in adUnitIds of the ID now in use; it starts at 0, only grows, and never passes the
	 * last index because onAdFailedToLoad stops advancing there.
	 */
	private int index = 0;
	
	private Location location = null;

	/**
	 * Creates a new instance for an ad unit ID.
	 *
	 * @param context
	 * @param adUnitId
	 * @param size the size of the ad
	 * @param location the location
	 */
	public DfpBannerAdView(Context context, String adUnitId, String size, Location location) {
		super(context);
        if (LOG) {
            Log.i("IDMOBILE", "DfpBannerAdView: new instance: adUnitId=" + adUnitId);
        }
		// A single ID is wrapped in a one-element list so the fallback code treats both
		// constructors alike; with one ID there is no fallback and Analytics labels carry no
		// index.
		adUnitIds = new ArrayList<String>();
		adUnitIds.add(adUnitId);
		this.location = location;
		init(size);
	}
	
	/**
	 * Creates a new instance with additional ID for faster fallback (no ad received => try second ID).
	 *
	 * @param context
	 * @param adUnitIds the ads ID
	 * @param size the size of the ad
	 * @param location the location
	 */
	public DfpBannerAdView(Context context, List<String> adUnitIds, String size, Location location) {
		super(context);
        if (LOG) {
            Log.i("IDMOBILE", "DfpBannerAdView: new instance: adUnitIds=" + adUnitIds);
        }
		// The caller's list is stored by reference and must hold at least one ID, since init reads
		// the element at index 0 when it builds the first view.
		this.adUnitIds = adUnitIds;
		this.location = location;
		init(size);
	}
	
	@Override
	public String getAdId() {
		// Reports the ID in use now, so after a fallback it returns the later ID rather than the
		// first; null for a missing or empty list.
		if ( (adUnitIds == null) || (adUnitIds.size() == 0) ) {
			return null;
		}
		return adUnitIds.get(index);
	}

    /**
     * Replaces the child ad view with a new one bound to adUnitIds.get(index); each ID needs its
     * own view because a PublisherAdView accepts its unit ID only once. The old child is destroyed
     * before removal, and the cast relies on child 0 being the view this method added.
     */
    private void setupPublisherAdView() {
        if (LOG) {
            Log.d("IDMOBILE", "DfpBannerAdView.setupPublisherAdView: adSize=" + adSize);
        }
        if (getChildCount() > 0) {
            if (LOG) {
                Log.d("IDMOBILE", "DfpBannerAdView.setupPublisherAdView: destroying and removing existing PublisherAdView");
            }
            ((PublisherAdView)getChildAt(0)).destroy();
            removeAllViews();
        }
        adView = new PublisherAdView(getContext());
        adView.setId(ViewUtil.generateViewId());
        adView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        adView.setAdSizes(adSize);
        if (LOG) {
            Log.d("IDMOBILE", "DfpBannerAdView.setupPublisherAdView: index=" + index+" adUnitId="+adUnitIds.get(index));
        }
        adView.setAdUnitId(adUnitIds.get(index));
        adView.setAdListener(adListener);
        addView(adView);
    }

    private void init(String size) {
    	adSize = Google.parse(size);
        if (LOG) {
            Log.d("IDMOBILE", "DfpBannerAdView.init: adSize=" + adSize);
        }
        // One listener instance is handed to every view that setupPublisherAdView builds, so
        // callbacks from each fallback view share index and the outer listener.
        adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                if (LOG) {
                    Log.i("IDMOBILE", "DfpBannerAdView.onAdLoaded: index=" + index+" adUnitId="+adUnitIds.get(index));
                }
                if (LOG) {
                    Log.i("IDMOBILE", "DfpBannerAdView.onAdLoaded: width=" + getWidth() + " height=" + getHeight());
                }

                // The index is appended only when there are several IDs, e.g.
                // "dfp-banner-loaded-#1" when the second ID filled, but plain "dfp-banner-loaded"
                // with one ID.
                String label = "dfp-banner-loaded";
                if (adUnitIds.size() > 1) {
                    label += "-#" + index;
                }
                Analytics.getInstance(getContext()).onEvent(label);

                if (listener != null) {
                    listener.onAdLoaded(DfpBannerAdView.this);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                String adMobErrorMessage = Google.getAdmobErrorMessage(errorCode);
                if (LOG)
                    Log.e("IDMOBILE", "DfpBannerAdView.onAdFailedToLoad: index=" + index+" errorCode=" + errorCode + " message="
                            + adMobErrorMessage);

                String label = "dfp-banner-failed";
                if (adUnitIds.size() > 1) {
                    label += "-#" + index;
                }
                Analytics.getInstance(getContext()).onEvent(label);

                // Trace with IDs A and B: A fails at index 0, which is not 1, so index becomes 1
                // and B loads on a new view; if B also fails, index 1 equals size minus 1 and the
                // error reaches the outer listener. Earlier failures are only logged and counted.
                if (index == adUnitIds.size() - 1) {
                    if (LOG)
                        Log.e("IDMOBILE", "DfpBannerAdView.onAdFailedToLoad: last index reached, listener="+listener);
                    if (listener != null) {
                        listener.onAdFailedToLoad(errorCode, adMobErrorMessage);
                    }
                } else {
                    // try the next ad unit ID
                    index++;
                    // The rebuild must come before load, because load calls loadAd on the adView
                    // field that setupPublisherAdView replaces.
                    setupPublisherAdView();
                    load();
                }

            }

            @Override
            public void onAdOpened() {
                if (LOG) {
                    Log.i("IDMOBILE", "DfpBannerAdView.onAdOpened");
                }
            }

            @Override
            public void onAdClosed() {
                if (LOG) {
                    Log.i("IDMOBILE", "DfpBannerAdView.onAdClosed");
                }
            }

            @Override
            public void onAdLeftApplication() {
                if (LOG) {
                    Log.i("IDMOBILE", "DfpBannerAdView.onAdLeftApplication");
                }
                Analytics.getInstance(getContext()).onEvent("dfp-banner-clicked");
            }
        };
        
        setupPublisherAdView();
    }
	
	@Override
	public void destroy() {
		// After destroy adView is null, so pause and resume skip it and a second destroy does
		// nothing.
		if (adView != null) {
			adView.destroy();
			adView = null;
			removeAllViews();
		}
	}
	
	@Override
	public void resume() {
		if (adView != null) {
			adView.resume();
		}
	}
	
	@Override
	public void pause() {
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	public void load() {
        if (LOG) {
            Log.d("IDMOBILE", "DfpBannerAdView.load: "+adUnitIds.size()+" ids");
        }
        // A stored location choice wins; when none is stored, location use is the inverse of the
        // opt-out flag, so a user who has not opted out gets location used.
        PrivacyDao privacyDao = new PrivacyDao(getContext());
        Boolean useLocation = privacyDao.getUseLocation();
        if (useLocation == null) {
            useLocation = ! privacyDao.getOptOut();
        }
		// The request helper receives the stored location, which may be null, and the negation of
		// useLocation.
		PublisherAdRequest adRequest = Google.getPublisherAdRequest(location, !useLocation);
		adView.loadAd(adRequest);
        String label = "dfp-banner-loading";
        if (adUnitIds.size() > 1) {
            label += "-#" + index;
        }
        Analytics.getInstance(getContext()).onEvent(label);
	}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (LOG) {
            Log.i("IDMOBILE",
                    "DfpBannerAdView.onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);
        }
        super.onSizeChanged(w, h, oldw, oldh);
        // Converts pixels to dp for the log only, e.g. 720 px at density 2.0 gives 360 dp; zero
        // sizes seen during layout are skipped.
        if ((h > 0) && (w > 0)) {
            double density = getResources().getDisplayMetrics().density;

            int widthDp = (int) Math.round(w / density);

            int heightDp = (int) Math.round(h / density);

            if (LOG) {
                Log.d("IDMOBILE",
                        "DfpBannerAdView.onSizeChanged: dpi, width=" + widthDp + " height=" + heightDp);
            }
        }
    }

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.DFP;
	}
}
