/*
 * Shows a Facebook native ad laid out as a banner, with the class itself as the ad's listener.
 * setupSpecific registers test devices and starts loading a NativeAd for the placement. onAdLoaded
 * then inflates the fixed banner layout, fills it from the ad, registers it for clicks, adds the
 * AdChoices control and hands the view to the banner manager. destroyBannerSpecific unregisters
 * and destroys the ad and drops the view references.
 */
package com.ixdalio.advertfacebook;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.ixdalio.android.advertising.system.banner.AbstractBanner;

class ViewBannerNativeFacebook extends AbstractBanner implements AdListener {

    String placementId;

    protected View adView;
    protected NativeAd facebookNativeAd;

    TextView nativeAdTitle;
    TextView nativeAdBody;
    ImageView nativeAdIcon;
    MediaView nativeAdMedia;
    AppCompatButton nativeAdCallToAction;
    LinearLayout adChoicesContainer;

    public ViewBannerNativeFacebook(String placementId) { this.placementId = placementId; }

    @Override
    protected void resumeBanner() {
        //nothing
    }

    @Override
    protected void pauseBanner() {
        // nothing
    }

    @Override
    protected void destroyBannerSpecific() {
        // The ad is null if destroy runs before setup. Unregistering and clearing the listener
        // first means later SDK callbacks have no listener here to call.
        if( facebookNativeAd != null ) {
            facebookNativeAd.unregisterView();
            facebookNativeAd.setAdListener(null);
            facebookNativeAd.destroy();
        }
        adView = null;
        facebookNativeAd = null;
        nativeAdTitle = null;
        nativeAdBody = null;
        nativeAdMedia = null;
        nativeAdCallToAction = null;
    }

    @Override
    protected int getHeightAdView() {
        // adView stays null until onAdLoaded runs, so the height is 0 while loading and after
        // destroy.
        if( adView != null ) {
            return adView != null ? adView.getHeight() : 0;
        } else {
            return 0;
        }}

    @Override
    protected void setupSpecific() {
        AdSettings.addTestDevice("061f31a073e95982845bacbe56516e6d");
        AdSettings.addTestDevice("ae8082d2f797e4845c69eb4b3cdc2a0d");
        AdSettings.addTestDevice("04d5bbfe51086575cd9ac5ead9657a80");
        AdSettings.addTestDevice("e62a2733aa3c968c82d3b91b944b3889");
        AdSettings.addTestDevice("9eb1110051c34e877ea334d955221efb");
        AdSettings.addTestDevice("760fdc3df9ac281294f0748f29c1d001");
        AdSettings.addTestDevice("59846c45d87d678c1830dbfd24ad3d76");
        AdSettings.addTestDevice("3361a32369a93b1e84917be01a31afcd");

        // bannerDisplayManager must already be set with a context. The listener is attached before
        // loadAd so that onAdLoaded or onError receives the result.
        facebookNativeAd = new NativeAd(bannerDisplayManager.getContext(), placementId);
        facebookNativeAd.setAdListener(this);
        facebookNativeAd.loadAd();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Code 1000 is ignored, and any other code reports a loading error to the manager.
        if( adError.getErrorCode() != 1000 ) {
            alertManagerErrorLoading();
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Inflated without a parent; the layout params set below take effect once the manager adds
        // the view to a container.
        adView = LayoutInflater.from(bannerDisplayManager.getContext()).inflate(R.layout.view_native_banner, null, false);

        nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
        nativeAdTitle = (AppCompatTextView) adView.findViewById(R.id.native_ad_title);
        nativeAdCallToAction = (AppCompatButton) adView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());
        nativeAdTitle.setText(facebookNativeAd.getAdTitle());
        adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);

        // The icon view is filled with the ad's cover image rather than its icon.
        NativeAd.Image adIcon = facebookNativeAd.getAdCoverImage();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        // Registering the root view makes it handle ad interactions; destroyBannerSpecific undoes
        // this with unregisterView.
        facebookNativeAd.registerViewForInteraction(adView);

        LinearLayout.LayoutParams paramsAds = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adView.setLayoutParams(paramsAds);

        AdChoicesView adChoicesView = new AdChoicesView(bannerDisplayManager.getContext(), facebookNativeAd, true);
        adChoicesContainer.addView(adChoicesView);

        // Reported last, after the view is filled and AdChoices is added, so the manager receives
        // a complete banner.
        alertManagerBannerLoaded(adView);
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
