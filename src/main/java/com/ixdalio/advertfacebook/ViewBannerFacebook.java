/*
 * Shows a standard Facebook AdView banner for the banner system. setupSpecific builds the view
 * sized from the screen, attaches a listener and starts loading. On success the listener hands the
 * view to the banner manager. destroyBannerSpecific detaches the listener, removes the view from
 * its parent and destroys it. Setup needs bannerDisplayManager to already hold a context.
 */
package com.ixdalio.advertfacebook;

import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.ixdalio.android.advertising.system.banner.AbstractBanner;

class ViewBannerFacebook extends AbstractBanner {

    private static final boolean LOG = false;

    /**
     * Accessibility content description set on each AdView built here.
     */
    public static String CONTENT_DESCRIPTION = "FacebookBanner";
    AdView adViewFB;
    AdListener adListener;

    String idFacebook;

    public ViewBannerFacebook(String idFacebook) {
        this.idFacebook = idFacebook;
    }

    @Override
    public void resumeBanner() {
        // nothing
    }

    @Override
    public void pauseBanner() {
        // nothing
    }

    @Override
    protected void destroyBannerSpecific() {
        if( adViewFB != null ) {
            adViewFB.setAdListener(null);
            // The view is detached from its parent before destroy, so no layout keeps holding a
            // destroyed view.
            if( adViewFB.getParent() != null ) {
                ((ViewGroup)adViewFB.getParent()).removeView(adViewFB);
            }
            adViewFB.destroy();
        }
    }

    @Override
    public int getHeightAdView() {
        if( adViewFB != null ) {
            return adViewFB != null ? adViewFB.getHeight() : 0;
        } else {
            return 0;
        }
    }

    @Override
    protected void setupSpecific() {
        adViewFB = getAdView();
        adListener = getAdListener();
        adViewFB.setAdListener(adListener);
        adViewFB.loadAd();
    }


    AdView getAdView() {

        DisplayMetrics dm = bannerDisplayManager.getContext().getResources().getDisplayMetrics();
        AdView adView;
        // Physical screen height in inches: heightPixels divided by the vertical dpi. For example,
        // 1920 px at 160 dpi gives 12.0 and picks the 90 dp banner. 2560 px at 320 dpi gives
        // exactly 8.0, which is not above 8, so it picks the 50 dp banner.
        double diag = (dm.heightPixels / dm.ydpi);
        if (diag > 8.0) {
            adView = new AdView(bannerDisplayManager.getContext(), idFacebook, AdSize.BANNER_HEIGHT_90);
        }
        else {
            adView = new AdView(bannerDisplayManager.getContext(), idFacebook, AdSize.BANNER_HEIGHT_50);
        }
        adView.setContentDescription(CONTENT_DESCRIPTION);

        AdSettings.addTestDevice("469595a13f180089364e5474a18c4376");
        AdSettings.addTestDevice("ae8082d2f797e4845c69eb4b3cdc2a0d");
        AdSettings.addTestDevice("78f9f741091954586997eccbe8b29024");
        AdSettings.addTestDevice("035ce1f351d6a50d7aa0038329d5d19b");
        AdSettings.addTestDevice("63d108e93c55a936c1591f22edc9cd62");
        AdSettings.addTestDevice("56d7e08e5c588c6687682c982dd9ae24");

        return adView;
    }

    AdListener getAdListener() {
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Error code 1000 is ignored and any other code tells the manager the load failed,
                // so a 1000 leaves the manager with no load result.
                if( adError.getErrorCode() != 1000 ) {
                    alertManagerErrorLoading();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                alertManagerBannerLoaded(adViewFB);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

        };

        return adListener;
    }
}
