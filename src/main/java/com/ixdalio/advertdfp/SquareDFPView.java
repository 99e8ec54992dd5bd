/*
 * Shows a square display ad from a PublisherAdView and presents it as a native view.
 * setupNativeSpecific creates the view, offers 300x250 and, when maxWidth allows, 336x280, then
 * loads the ad for the stored key. The listener reports the view itself through onNativeLoaded on
 * success. On failure it calls onNativeFailedToLoad with false for network errors and true for any
 * other code. getNativeViewSpecific and destroySpecific use the same adView, which stays null
 * until setup runs.
 */
package com.ixdalio.advertdfp;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixdalio.android.advertising.system.native_ads.AbstractNativeView;

import java.util.ArrayList;
import java.util.List;

public class SquareDFPView extends AbstractNativeView {
    Context context;
    String key;
    /**
     * Upper bound on the width offered to the ad server, on the same numeric scale as the AdSize
     * widths it is compared with.
     */
    int maxWidth;
    PublisherAdView adView;

    public SquareDFPView(Context context, String key, int maxWidth) {
        this.context = context;
        this.key = key;
        this.maxWidth = maxWidth;
    }

    @Override
    protected View getNativeViewSpecific() {
        return adView;
    }

    @Override
    protected void setupNativeSpecific() {

        adView = new PublisherAdView(context);
        // Sizes are set on the view before loadAd, so the request carries them.
        setAdSizes();

        adView.setAdUnitId(key);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The loaded view is the ad view itself, so no layout is inflated here.
                onNativeLoaded(adView);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                boolean manualRefresh = true;
                if (errorCode == PublisherAdRequest.ERROR_CODE_NETWORK_ERROR) {
                    manualRefresh = false;
                }
                // For example, a network error gives false and a no-fill error gives true.
                onNativeFailedToLoad(manualRefresh);
            }
        });

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("1B5EE91DF587196019D9443E651F76AB")
                .addTestDevice("B3D3371A67C694117357EEDE3944E89B")
                .addTestDevice("04d5bbfe51086575cd9ac5ead9657a80")
                .addTestDevice("1B5EE91DF587196019D9443E651F76AB")
                .addTestDevice("2674A80E1847B3686ED98036191BE1AC")
                .build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void destroySpecific() {
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * 300x250 is always offered, and 336x280 is added only when maxWidth reaches 336, so a
     * maxWidth of 320 offers one size and 360 offers both.
     */
    private void setAdSizes() {
        List<AdSize> adSizeList = new ArrayList<AdSize>();
        adSizeList.add(new AdSize(300, 250));
        if (maxWidth >= 336) {
            adSizeList.add(new AdSize(336, 280));
        }
        adView.setAdSizes(adSizeList.toArray(new AdSize[adSizeList.size()]));
    }
}
