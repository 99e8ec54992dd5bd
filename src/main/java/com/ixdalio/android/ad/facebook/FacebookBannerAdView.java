/*
 * Wraps an Audience Network AdView in the app's BannerAdView so the rest of the ad code can treat
 * it like any other network's banner. The constructor initializes the SDK, builds the SDK view for
 * the placement and size, and adds it as the only child. load() then requests an ad, and the SDK
 * listener reports loaded, failed and clicked events to Analytics and forwards load results to the
 * inherited listener. destroy() releases and detaches the SDK view, after which load() must not be
 * called.
 */
package com.ixdalio.android.ad.facebook;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.ixdalio.android.R;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;

public class FacebookBannerAdView extends BannerAdView {

    private String placementId;
    private AdView adView;

    public FacebookBannerAdView(Context context, String placementId, String size) {
        super(context);
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "FacebookBannerAdView: new instance: placementId=" + placementId);
        }
        this.placementId = placementId;
        // Must run after placementId is assigned, since the AdView is built from it.
        init(size);
        setBackgroundResource(R.drawable.adview_background);
    }

    @Override
    public String getAdId() {
        return placementId;
    }

    private void init(String adSize) {

        // Initialize Facebook Ads
        Facebook.initialize(getContext());

        if (AdFactory.TEST_ADS) {
            Facebook.registerFacebookTestDevices();
        }

        // A null or unrecognised size string does not fail here; it falls back to
        // BANNER_HEIGHT_50.
        AdSize size = Facebook.parseFacebook(adSize);

        adView = new AdView(getContext(), placementId, size);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "FacebookBannerAdView.onError: errorCode=" + error.getErrorCode() + " errorMessage=" + error.getErrorMessage());
                }
                Analytics.getInstance(getContext()).onEvent("facebook-banner-failed");
                // listener is inherited and may be unset; when it is, results reach only the log
                // and Analytics.
                if (listener != null) {
                    listener.onAdFailedToLoad(error.getErrorCode(), error.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", "FacebookBannerAdView.onAdLoaded: ad=" + ad + " listener=" + listener);
                }
                Analytics.getInstance(getContext()).onEvent("facebook-banner-loaded");
                if (listener != null) {
                    // Passes this wrapper rather than the SDK ad, so callers receive the common
                    // BannerAdView type.
                    listener.onAdLoaded(FacebookBannerAdView.this);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", "FacebookBannerAdView.onAdClicked: ad=" + ad);
                }
                Analytics.getInstance(getContext()).onEvent("facebook-banner-clicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Nothing to do yet
            }

        });

        addView(adView);
    }

    @Override
    public void destroy() {
        // The null check makes a second destroy() a no-op; removeAllViews detaches the destroyed
        // SDK view from this layout.
        if (adView != null) {
            adView.destroy();
            adView = null;
            removeAllViews();
        }
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.FACEBOOK;
    }

    @Override
    public void load() {
        // Uses the AdView built in the constructor; the loading event is recorded as soon as the
        // request is issued.
        adView.loadAd();
        Analytics.getInstance(getContext()).onEvent("facebook-banner-loading");
    }

    @Override
    public void pause() {
        // Nothing to do yet
    }

    @Override
    public void resume() {
        // Nothing to do yet
    }
}
