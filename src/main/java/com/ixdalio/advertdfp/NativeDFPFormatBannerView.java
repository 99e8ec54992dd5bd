/*
 * Renders a loaded native content ad as a banner row. onContentAdLoaded stores the ad for the base
 * class to destroy later, inflates the banner layout, registers the headline and image views with
 * the NativeContentAdView, and fills in the image, headline and body. It then hands the inflated
 * view to onNativeLoaded, and getNativeViewSpecific returns the same view afterwards, or null
 * before any ad has loaded.
 */
package com.ixdalio.advertdfp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

class NativeDFPFormatBannerView extends BaseNativeDFPView {
    View viewAdDFP;

    public NativeDFPFormatBannerView(NativeConfigDFPView configDFPNativeView, Context context) {
        super(configDFPNativeView, context);
    }

    @Override
    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
        this.nativeContentAd = nativeContentAd;

        // Inflated without a parent, so the layout has no layout params until they are set below.
        viewAdDFP = LayoutInflater.from(context).inflate(R.layout.view_format_banner, null);
        NativeContentAdView adView = (NativeContentAdView) viewAdDFP.findViewById(R.id.native_dfp_view);
        ImageView adOutlet = (ImageView) viewAdDFP.findViewById(R.id.native_ad_icon);
        TextView headOutlet = (TextView) viewAdDFP.findViewById(R.id.native_ad_title);
        TextView descOutlet = (TextView) viewAdDFP.findViewById(R.id.native_ad_body);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewAdDFP.getLayoutParams();
        // a view inflated without a root has no layout params yet
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            viewAdDFP.setLayoutParams(layoutParams);
        }
        // Width and height are forced even when params already existed, so the row always spans
        // the parent's width.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Only the headline and image are registered as asset views, so the body text is shown but
        // is not registered with the SDK.
        adView.setHeadlineView(headOutlet);
        adView.setImageView(adOutlet);

        if (nativeContentAd != null) {
            // Only the first image is used, and an ad with a null or empty image list leaves the
            // ImageView as the layout defines it.
            if (nativeContentAd.getImages() != null && nativeContentAd.getImages().size() >= 1) {
                adOutlet.setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
            }
            headOutlet.setText(nativeContentAd.getHeadline());
            adView.setNativeAd(nativeContentAd);

            // A missing body leaves whatever text the layout gives that view.
            if (nativeContentAd.getBody() != null) {
                descOutlet.setText(nativeContentAd.getBody());
            }
        }
        onNativeLoaded(viewAdDFP);
    }

    @Override
    protected View getNativeViewSpecific() {
        return viewAdDFP;
    }
}
