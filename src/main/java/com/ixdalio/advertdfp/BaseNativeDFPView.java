/*
 * Base class for native content ads loaded through an AdLoader built from a NativeConfigDFPView.
 * setupNativeSpecific requests a content ad for the configured placement, and the SDK delivers it
 * to the subclass's onContentAdLoaded, which must store it in nativeContentAd and build the view.
 * destroySpecific releases that stored ad.
 */
package com.ixdalio.advertdfp;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.ixdalio.android.advertising.system.native_ads.AbstractNativeView;

abstract class BaseNativeDFPView extends AbstractNativeView implements NativeContentAd.OnContentAdLoadedListener {

    NativeContentAd nativeContentAd;

    public BaseNativeDFPView(NativeConfigDFPView configDFPNativeView, Context context) {
        // The config must be non-null before setup, because setupNativeSpecific reads its
        // placementId.
        this.configDFPNativeView = configDFPNativeView;
        this.context = context;
    }

    NativeConfigDFPView configDFPNativeView;
    AdLoader DFPAdLoader;
    Context context;

    @Override
    protected void setupNativeSpecific() {
        // forContentAd(this) routes each loaded content ad to the subclass's onContentAdLoaded.
        DFPAdLoader = new AdLoader.Builder(context, configDFPNativeView.placementId)
                .forContentAd(this)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // Every failure passes true, whatever the error code, unlike the banner
                        // and square views, which treat network errors differently.
                        onNativeFailedToLoad(true);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();

        PublisherAdRequest publisherAdRequest = new PublisherAdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("B3D3371A67C694117357EEDE3944E89B")
                .addTestDevice("04d5bbfe51086575cd9ac5ead9657a80")
                .addTestDevice("1B5EE91DF587196019D9443E651F76AB")
                .addTestDevice("2674A80E1847B3686ED98036191BE1AC")
                .build();

        DFPAdLoader.loadAd(publisherAdRequest);
    }

    @Override
    protected void destroySpecific() {
        // Null until a subclass stores the loaded ad, so destroying before a load completes does
        // nothing.
        if (nativeContentAd != null) {
            nativeContentAd.destroy();
        }
    }

    @Override
    public abstract void onContentAdLoaded(NativeContentAd nativeContentAd);
}
