/*
 * Wraps a single PublisherAdView as a bottom banner for the advertising system's banner framework.
 * setupSpecific creates the view from the context held by bannerDisplayManager, sizes it from the
 * screen width in dp, and starts a load whose result is reported through the listener. A
 * successful load reports the view with alertManagerBannerLoaded, and failures other than network
 * errors report alertManagerErrorLoading. The pause, resume, destroy and height methods act on
 * publisherAdView only once setup has created it, so calls made earlier do nothing or return 0.
 */
package com.ixdalio.advertdfp;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixdalio.android.advertising.system.banner.AbstractBanner;

/**
 * Banner Google
 */
class BannerViewDFPGoogle extends AbstractBanner {
    private String idDFP;
    /**
     * Set as the view's content description, so the banner can be found by that text.
     */
    public static String CONTENT_DESCRIPTION = "GoogleBanner";

    private static final boolean LOG = false;

    private PublisherAdView publisherAdView;

    public BannerViewDFPGoogle(String id) {
        idDFP = id;

    }

    @Override
    protected void setupSpecific() {

        // The view is rebuilt on each setup, so any earlier view held in this field is simply
        // replaced.
        publisherAdView = new PublisherAdView(bannerDisplayManager.getContext());
        publisherAdView.setAdUnitId(idDFP);
        publisherAdView.setAdSizes(getSizeBanner());
        publisherAdView.setContentDescription(CONTENT_DESCRIPTION);
        // Full width and wrap height, with bottom and horizontally centred gravity, which applies
        // when the parent is a LinearLayout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM	| Gravity.CENTER_HORIZONTAL;
        publisherAdView.setLayoutParams(layoutParams);

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().addTestDevice("1B5EE91DF587196019D9443E651F76AB")
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("A1981A2966CBB80067C3FFE785E45757")
                .addTestDevice("F052DA8C1D74799A88B77B83AD1822CC")
                .addTestDevice("2674A80E1847B3686ED98036191BE1AC")
                .addTestDevice("87055F4623C4340FDA41D0C59EC849C8")
                .build();
        publisherAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                alertManagerBannerLoaded(publisherAdView);
            }

            @Override
            public void onAdFailedToLoad(int err) {
                // A network error is not reported to the manager at all; every other error code
                // reports a loading error.
                if (PublisherAdRequest.ERROR_CODE_NETWORK_ERROR != err) {
                    alertManagerErrorLoading();
                }
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }

        });
        publisherAdView.loadAd(adRequest);

    }

    /**
     * Converts the screen width from pixels to dp and picks the widest standard size that still
     * leaves more than 10 dp to spare.
     */
    private AdSize getSizeBanner() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) bannerDisplayManager.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        float deviceDensity = displayMetrics.density;
        int deviceWidthPixels = displayMetrics.widthPixels;

        // For example, 1080 px at density 2.625 gives 411 dp, and 1536 px at density 2.0 gives 768
        // dp.
        int deviceWidth = (int) ((float) deviceWidthPixels / deviceDensity);

        AdSize size;

        // 768 - 10 = 758 > 728 gives LEADERBOARD, while 411 - 10 = 401 fails both tests and falls
        // through to BANNER.
        if (deviceWidth - 10 > 728) {
            size = AdSize.LEADERBOARD;
        } else if (deviceWidth - 10 > 468) {
            size = AdSize.FULL_BANNER;
        } else {
            size = AdSize.BANNER;
        }
        return size;
    }

    @Override
    public void resumeBanner() {
        if (publisherAdView != null) {
            publisherAdView.resume();
        }
    }

    @Override
    public void pauseBanner() {
        if (publisherAdView != null) {
            publisherAdView.pause();
        }
    }

    @Override
    protected void destroyBannerSpecific() {
        // The view is removed from its parent, if it has one, before it is destroyed.
        if (publisherAdView != null) {
            if (publisherAdView.getParent() != null) {
                ViewGroup parent = (ViewGroup) publisherAdView.getParent();
                parent.removeView(publisherAdView);
            }
            publisherAdView.destroy();
        }
    }

    @Override
    public int getHeightAdView() {
        // Stays 0 when setup has not run yet or the view has not been laid out.
        int height = 0;
        if (publisherAdView != null) {
            if (publisherAdView != null) {
                height = publisherAdView.getHeight();

            }
        }
        return height;
    }

    /**
     * Maps the SDK error codes 0 to 3 to short text, so 2 gives "network error"; any other code
     * gives "unknown error".
     */
    public static String getErrorMessage(int errorCode) {
        String text = "unknown error";
        switch (errorCode) {
            case 0: {
                text = "internal error";
                break;
            }
            case 1: {
                text = "invalid request";
                break;

            }
            case 2: {
                text = "network error";
                break;
            }
            case 3: {
                text = "no fill";
                break;
            }
        }
        return text;
    }

}
