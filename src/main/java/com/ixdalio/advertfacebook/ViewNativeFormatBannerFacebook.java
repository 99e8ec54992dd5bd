/*
 * Native ad view variant that ignores the config's layout and binds the fixed banner layout
 * instead. Setup, error handling and destroy come from ViewNativeFacebook; only onAdLoaded
 * changes. It fills the icon, title and call-to-action without null checks, so the banner layout
 * must contain all of them plus a LinearLayout AdChoices container.
 */
package com.ixdalio.advertfacebook;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

class ViewNativeFormatBannerFacebook extends ViewNativeFacebook implements AdListener {

    public ViewNativeFormatBannerFacebook(NativeConfigFacebookView nativeConfigFacebookView, Context context) {
        super(nativeConfigFacebookView, context);
    }

    @Override
    public void onAdLoaded(Ad ad) {

        // Inflation and the AdChoices view use the application context, not the context passed in.
        adView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.view_native_banner, null, false);

        nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
        nativeAdTitle = (AppCompatTextView) adView.findViewById(R.id.native_ad_title);
        nativeAdCallToAction = (AppCompatButton) adView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());
        nativeAdTitle.setText(facebookNativeAd.getAdTitle());
        LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);

        // The icon view shows the cover image, as in the banner-format native banner.
        NativeAd.Image adIcon = facebookNativeAd.getAdCoverImage();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        facebookNativeAd.registerViewForInteraction(adView);

        LinearLayout.LayoutParams paramsAds = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adView.setLayoutParams(paramsAds);

        AdChoicesView adChoicesView = new AdChoicesView(context.getApplicationContext(), facebookNativeAd, true);
        adChoicesContainer.addView(adChoicesView);

        // The view is handed to the base only after the AdChoices view has been added.
        onNativeLoaded(adView);
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

}
